/*
 * Callback that hands back a single IP address string on success.
 */
package vn.com.quadeno.so6wallet;

public interface CheckIPListener {
    void onSucess(String ip);
}
