/*
 * Callback reporting how an operation ended: success, failure or cancellation, with no data.
 */
package vn.com.quadeno.so6wallet;

public interface SO6WalletListener {
    public void onWalletSuccess();
    public void onWalletFailure();
    public void onWalletCancelled();
}
