// Stand-in for Google Play services (sign-in service, not rebuilt): the people and account calls.
package com.google.android.gms.plus;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public class Plus {
    public static final Object API = new Object();
    public static final PeopleApi PeopleApi = new PeopleApi();
    public static final AccountApi AccountApi = new AccountApi();

    public static class PeopleApi {
        public Person getCurrentPerson(GoogleApiClient client) {
            String account = client.getConnectedAccount();
            return account == null ? null : new Person(account, "Player " + account);
        }
    }

    public static class AccountApi {
        /**
         * The client is ignored. The static account shared by every client is cleared, whereas
         * Play services acts through the given client.
         */
        public void clearDefaultAccount(GoogleApiClient client) {
            GoogleApiClient.signedInAccount = null;
        }

        /** Revokes at once; the connected client disconnects afterwards, on the main looper. */
        public void revokeAccessAndDisconnect(final GoogleApiClient client) {
            GoogleApiClient.signedInAccount = null;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (client.isConnected()) {
                        client.disconnect();
                    }
                }
            });
        }
    }
}
