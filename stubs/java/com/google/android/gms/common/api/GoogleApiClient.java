// Stand-in for Google Play services (sign-in service, not rebuilt). connect() works on a thread of
// its own: with an account signed in on this device it runs the server auth code callbacks when the
// builder asked for them, then onConnected on the main looper; with none it fails with
// SIGN_IN_REQUIRED, whose resolution is the account picker. disconnect() cancels a connection in
// progress: its onConnected or onConnectionFailed never comes.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class GoogleApiClient {
    /** The account signed in on this device, or null. */
    public static volatile String signedInAccount;

    public interface ConnectionCallbacks {
        void onConnected(android.os.Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public interface ServerAuthCodeCallbacks {
        CheckResult onCheckServerAuthorization(String idToken, Set<Scope> scopes);

        boolean onUploadServerAuthCode(String idToken, String serverAuthCode);

        class CheckResult {
            private final Set<Scope> scopes;

            private CheckResult(Set<Scope> scopes) {
                this.scopes = scopes;
            }

            public static CheckResult newAuthRequiredResult(Set<Scope> scopes) {
                return new CheckResult(scopes);
            }

            public static CheckResult newAuthNotRequiredResult() {
                return new CheckResult(null);
            }
        }
    }

    public static class Builder {
        private final GoogleApiClient client = new GoogleApiClient();

        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            client.connectionCallbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            client.failedListener = listener;
            return this;
        }

        /**
         * serverClientId is ignored. The code given to onUploadServerAuthCode is a random UUID,
         * whereas Play services issues one for that client.
         */
        public Builder requestServerAuthCode(String serverClientId, ServerAuthCodeCallbacks callbacks) {
            client.serverAuthCodeCallbacks = callbacks;
            return this;
        }

        public Builder addScope(Scope scope) {
            client.scopes.add(scope);
            return this;
        }

        /**
         * The api argument is ignored, and build() accepts a builder with no API; Play services'
         * build() throws IllegalArgumentException when none was added.
         */
        public Builder addApi(Object api) {
            return this;
        }

        public GoogleApiClient build() {
            return client;
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Set<Scope> scopes = new HashSet<Scope>();
    private ConnectionCallbacks connectionCallbacks;
    private OnConnectionFailedListener failedListener;
    private ServerAuthCodeCallbacks serverAuthCodeCallbacks;
    private volatile boolean connecting;
    private volatile boolean connected;
    private volatile int attempts;
    String connectedAccount;

    public void connect() {
        connecting = true;
        final int attempt = ++attempts;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String account = signedInAccount;
                if (account != null && serverAuthCodeCallbacks != null) {
                    String idToken = "id-" + account;
                    if (serverAuthCodeCallbacks.onCheckServerAuthorization(idToken, scopes).scopes != null) {
                        serverAuthCodeCallbacks.onUploadServerAuthCode(idToken, UUID.randomUUID().toString());
                    }
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (attempt != attempts) {
                            return;
                        }
                        connecting = false;
                        if (account == null) {
                            failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
                        } else {
                            connected = true;
                            connectedAccount = account;
                            connectionCallbacks.onConnected(null);
                        }
                    }
                });
            }
        }).start();
    }

    public void disconnect() {
        attempts++;
        connecting = false;
        connected = false;
        connectedAccount = null;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public String getConnectedAccount() {
        return connectedAccount;
    }
}
