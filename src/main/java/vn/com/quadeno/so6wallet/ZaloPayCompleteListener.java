/*
 * Callback with two no-argument outcomes, completion or failure, carrying no result details.
 */
package vn.com.quadeno.so6wallet;

public interface ZaloPayCompleteListener {
    public void onComplete();
    public void onFailed();
}
