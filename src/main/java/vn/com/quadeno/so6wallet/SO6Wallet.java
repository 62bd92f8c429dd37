/*
 * Runs an in-app purchase in two stages, using a wallet server and the Zalo payment SDK. show()
 * posts a signed order request to Constants.WALLET_BALANCE, and the ErrorCode in the reply decides
 * the next step: finish the order, ask the user to confirm, or go straight to pay(). pay() builds
 * an HMAC-signed ZaloPaymentInfo and hands it to ZaloPaymentService. On SDK success it queries
 * Constants.WALLET_MEMCACHE, retrying once if the reply is still pending, and a POPUP_SHOW answer
 * there leads back into show(). Every outcome reaches the static m_listener, so initialize() must
 * run before show() or pay(). addMoney and showDialog are separate instance helpers, one for a
 * stored balance and one for a plain alert.
 */
package vn.com.quadeno.so6wallet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.helper.LoadingDialog;
import com.android.m6.guestlogin.helper.MessageDialog;
import com.android.m6.guestlogin.helper.MessageDialogConfirm;
import com.android.m6.guestlogin.listener.M6_HTTPListener;
import com.android.m6.guestlogin.model.M6_HTTPModel;
import com.android.m6.guestlogin.model.M6_Signature;
import com.android.m6.guestlogin.utils.FileUtils;
import com.android.m6.guestlogin.utils.LogIUtils;
import com.appsflyer.AppsFlyerLib;
import com.loopj.android.http.RequestParams;
import com.ralravel.zalo.zalosdk.oauth.ZaloOAuth;
import com.ralravel.zalo.zalosdk.payment.direct.HMACHelper;
import com.ralravel.zalo.zalosdk.payment.direct.ZaloPaymentInfo;
import com.ralravel.zalo.zalosdk.payment.direct.ZaloPaymentItem;
import com.ralravel.zalo.zalosdk.payment.direct.ZaloPaymentListener;
import com.ralravel.zalo.zalosdk.payment.direct.ZaloPaymentService;
import com.ralravel.zalo.zalosdk.payment.direct.ZaloPaymentWraper;

import org.apache.http.Header;
import org.json.JSONObject;

import java.util.List;

/**
 * Stateless apart from the static listener and environment flag, so every entry point is static
 * except the two instance helpers.
 */
public class SO6Wallet {

    public static final int WALLETRES_CANCELLED = 2;
    public static final int WALLETRES_SUCCESS = 0;
    public static final int WALLETRES_FAILURE = 1;
    public static final int WALLETRES_UNKNOWN = 3;
    /**
     * Codes that the wallet server returns: show() compares them with ErrorCode, and pay()
     * compares them with ErrorCodeBilling. 1 asks for confirmation before paying, 2 opens the
     * payment form at once, and 3 means the order is already complete.
     */
    public static final int POPUP_SHOW = 1;
    public static final int ZALO_FORM_SHOW = 2;
    public static final int ORDER_SUCCESS = 3;
    /**
     * Shared by every callback in this class. Each terminal branch of show() and pay()
     * dereferences it, so leaving it null makes those branches throw NullPointerException.
     */
    public static SO6WalletListener m_listener = null;
    public static final String FIELD_STORE = "store";
    public static final String FIELD_WALLET = "wallet";
    private static boolean m_devEnv = true;
    private static final int securityMode = 1;
    public static final int KEY_NOT_EXIST = -1;
    public static final int KEY_EXIST = 1;

    /**
     * Must be called before show() or pay(). A later call replaces the listener for all flows,
     * including any still in progress, because the field is static.
     */
    public static void initialize(SO6WalletListener listener, boolean devEnv) {
        m_listener = listener;
        m_devEnv = devEnv;
    }

    /**
     * Joins the four item fields with dots. For example, itemID "A1", name "Gem", price 100 and
     * quantity 2 give "A1.Gem.100.2". A null item yields an empty string.
     */
    public static String buildItemMac(ZaloPaymentItem item) {
        if (item != null) {
            return item.itemID + "." + item.itemName + "." + item.itemPrice + "." + item.itemQuantity;
        } else {
            return "";
        }
    }

    /**
     * Builds one MAC fragment for the whole list, with dots inside each item but nothing between
     * items. Items ("A1","Gem",100,2) and ("B2","Coin",50,1) give "A1.Gem.100.2B2.Coin.50.1". An
     * empty list and a null list both give "".
     */
    private static String buildItemMac(List<ZaloPaymentItem> paymentItems) {
        if (paymentItems != null) {
            StringBuilder sb = new StringBuilder(256);
            for (ZaloPaymentItem zaloPaymentItem : paymentItems) {
                sb.append(zaloPaymentItem.itemID);
                sb.append(".");
                sb.append(zaloPaymentItem.itemName);
                sb.append(".");
                sb.append(zaloPaymentItem.itemPrice);
                sb.append(".");
                sb.append(zaloPaymentItem.itemQuantity);
            }
            return sb.toString();
        } else {
            return "";
        }
    }

    /**
     * Concatenates the fields without separators in a fixed order: app ID, transaction ID, amount,
     * item string, app time, description, embed data. It then returns the hex HMAC of that string,
     * using HMACHelper.HMACS.get(1) as the algorithm and Constants.PRIVATE_KEY_1 as the key. The
     * receiving side must rebuild the string identically, so reordering or adding a field changes
     * every MAC. Example: app ID 123, "T9", amount 0, no items, time 1000, "MuaVatPham", "E" gives
     * "123T901000MuaVatPhamE". A null paymentInfo throws NullPointerException.
     */
    private static String genPaymentMac(ZaloPaymentInfo paymentInfo, long ZaloAppID) {
        StringBuilder sb = new StringBuilder(256);
        sb.append(ZaloAppID).append(paymentInfo.appTranxID).append(paymentInfo.amount)
                .append(buildItemMac(paymentInfo.items)).append(paymentInfo.appTime).append(paymentInfo.description)
                .append(paymentInfo.embedData);
        // Writes the exact pre-hash string to standard output.
        System.out.println(sb.toString());
        return HMACHelper.HMacHexStringEncode(HMACHelper.HMACS.get(1), Constants.PRIVATE_KEY_1, sb.toString());
    }

    /**
     * Mutable holder for one order's fields. item has package access and the others are public.
     */
    public static class Order {
        public String appTranxID;
        public long amount;
        public String description;
        public String embedData;
        public String paymentMac;
        public long timestamp;
        ZaloPaymentItem item;
    }

    /**
     * Read-add-write on the private preferences file "zacCookie" under the key "ZDice_amount",
     * with a missing key read as 0. Example: a stored 500 plus addAmount 200 stores 700. A
     * negative addAmount lowers the balance, and the sum wraps as ordinary long arithmetic.
     */
    public void addMoney(Activity activity, long addAmount) {
        SharedPreferences preferences = activity.getSharedPreferences("zacCookie", Activity.MODE_PRIVATE);
        long oldAmount = preferences.getLong("ZDice_amount", 0);
        long newAmount = oldAmount + addAmount;
        Editor editor = preferences.edit();
        editor.putLong("ZDice_amount", newAmount);
        // commit() writes synchronously, so the new value is on disk when this method returns.
        editor.commit();
    }

    /**
     * The message is body with transactionID appended directly, so any separator must already end
     * body. The dialog cannot be closed by back press or an outside touch, only by its button.
     */
    protected void showDialog(Activity owner, String transactionID, String body) {
        AlertDialog.Builder builder = new AlertDialog.Builder(owner);
        builder.setTitle("Thông báo");
        builder.setMessage(body + transactionID);
        builder.setCancelable(false);
        builder.setPositiveButton("Đóng", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // getButton only returns the button after the dialog is shown, so show() must come before
        // the listener is replaced below.
        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // Replaces the builder's empty listener with one that dismisses the dialog explicitly.
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is always true, so every tap dismisses the dialog.
                Boolean wantToCloseDialog = true;
                if (wantToCloseDialog)
                    dialog.dismiss();
            }
        });
    }

    /**
     * Starts a Zalo SDK payment for appTxId and handles its result. On SDK success it asks the
     * wallet server for the order state using userID and appTxId. gameID, serverID, appTransID,
     * addInfo and key are only passed on to show() when the server answers POPUP_SHOW. Any
     * exception while building or launching the payment reports onWalletCancelled.
     */
    public static void pay(final Activity owner, final long amount, String description, final String appTxId, final String itemID, String ggPubkey, String type, String embedData, final String userID, final String gameID, final String serverID, final String appTransID, final String addInfo, final String key, long ZaloAppID) {
        try {
            final ZaloPaymentInfo paymentInfo = new ZaloPaymentInfo();
            // appTime must be set before the MAC is generated because it is part of the MAC input.
            paymentInfo.appTime = System.currentTimeMillis();
            paymentInfo.appTranxID = appTxId;

            paymentInfo.appID = ZaloAppID;

            paymentInfo.suggestAmount = amount;
            // The requested value goes in suggestAmount while amount stays 0, so "0" is what the
            // MAC covers for the amount field.
            paymentInfo.amount = 0;
            paymentInfo.description = description;
            paymentInfo.embedData = embedData;
            // The MAC covers only the fields set above, so skuID, payType and appUser, set
            // afterwards, are not part of it.
            paymentInfo.mac = genPaymentMac(paymentInfo, ZaloAppID);

            paymentInfo.skuID = itemID;

            paymentInfo.payType = type;
            paymentInfo.appUser = userID;
            ZaloPaymentService.Instance.pay(owner, paymentInfo, new ZaloPaymentListener() {

                @Override
                public void onComplete(ZaloPaymentWraper paymentWraper) {
                    // SDK success starts the server status check. SDK fail, SDK processing and any
                    // other code all end in onWalletFailure once the user taps OK.
                    switch (paymentWraper.code) {
                        case ZAC_RESULTCODE_SUCCESS:
                            // This loading dialog stays up through the status query and its
                            // possible retry. Every terminal branch of both queries dismisses it.
                            final LoadingDialog loading = new LoadingDialog(owner, false, false);
                            loading.show();
                            // Declared final so the retry below can post the same parameters
                            // unchanged.
                            final RequestParams params = new RequestParams();
                            params.put("UserID", userID);
                            params.put("TransactionID", appTxId);
                            // The signature covers userID then appTxId, and the server must sign
                            // in that same order.
                            params.put("Sig", M6_Signature.sign(new String[]{userID, appTxId}));
                            try {
                                // Waits 1500 ms before the first status query. If interrupted, it
                                // restores the interrupt flag and queries at once.
                                Thread.sleep(1500);
                            } catch (InterruptedException e2) {
                                Thread.currentThread().interrupt();
                            }
                            // The status reply needs ErrorCode, Content and ErrorCodeBilling.
                            // ErrorCode 1 means the order is settled and -1 means still
                            // processing. Any other value shows an error containing the code.
                            M6_HTTPModel.doPost(Constants.WALLET_MEMCACHE, params, new M6_HTTPListener() {

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                    // Decodes the body with the platform default charset.
                                    String strResponse = new String(response);
                                    JSONObject localJsonResponse;
                                    try {
                                        localJsonResponse = new JSONObject(strResponse);
                                        // All three fields are parsed before the switch, so a
                                        // missing or non-numeric ErrorCodeBilling fails the whole
                                        // reply even when ErrorCode alone would be enough. That
                                        // failure goes to the data-error dialog in the catch
                                        // below.
                                        int errorCode = Integer.parseInt(localJsonResponse.getString("ErrorCode"));
                                        final String content = localJsonResponse.getString("Content");
                                        int ErrorCodeBilling = Integer.parseInt(localJsonResponse.getString("ErrorCodeBilling"));
                                        switch (errorCode) {
                                            case 1: {
                                                loading.dismiss();
                                                // Billing 3 reports success, billing 1 re-runs
                                                // show() for the same order data, and any other
                                                // billing value reports failure with the server's
                                                // Content as the text.
                                                if (ErrorCodeBilling == ORDER_SUCCESS) {
                                                    final MessageDialog dialog = new MessageDialog(owner, false, false);
                                                    dialog.setText(content);
                                                    OnClickListener onClick = new OnClickListener() {

                                                        @Override
                                                        public void onClick(View v) {
                                                            // The listener fires only when the user taps OK, not
                                                            // when the dialog appears.
                                                            m_listener.onWalletSuccess();

                                                            dialog.dismiss();
                                                        }
                                                    };
                                                    dialog.onOKbtnClick(onClick);
                                                    dialog.show();
                                                } else if (ErrorCodeBilling == POPUP_SHOW) {

                                                    // The long amount is passed as text, and show()
                                                    // later parses it back with Integer.parseInt.
                                                    SO6Wallet.show(owner, userID, gameID, serverID, Long.toString(amount), itemID, appTransID, addInfo, key, ZaloAppID);
                                                } else {
                                                    final MessageDialog dialog = new MessageDialog(owner, false, false);
                                                    dialog.setText(content);
                                                    OnClickListener onClick = new OnClickListener() {

                                                        @Override
                                                        public void onClick(View v) {
                                                            m_listener.onWalletFailure();

                                                            dialog.dismiss();
                                                        }
                                                    };
                                                    dialog.onOKbtnClick(onClick);
                                                    dialog.show();
                                                }
                                                break;
                                            }
                                            // Only one retry is made. If the second reply is still
                                            // -1, the flow stops with a "processing" message.
                                            case -1:
                                                // Still processing: wait and query the status once more
                                                try {
                                                    // Waits 2000 ms before the single retry, with the
                                                    // same interrupt handling as the first wait.
                                                    Thread.sleep(2000);
                                                } catch (InterruptedException e2) {
                                                    Thread.currentThread().interrupt();
                                                }
                                                M6_HTTPModel.doPost(Constants.WALLET_MEMCACHE, params, new M6_HTTPListener() {

                                                    @Override
                                                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                                        String strResponse = new String(response);
                                                        JSONObject localJsonResponse;
                                                        try {
                                                            localJsonResponse = new JSONObject(strResponse);
                                                            int errorCode = Integer.parseInt(localJsonResponse.getString("ErrorCode"));
                                                            final String content = localJsonResponse.getString("Content");
                                                            int ErrorCodeBilling = Integer.parseInt(localJsonResponse.getString("ErrorCodeBilling"));
                                                            switch (errorCode) {
                                                                case 1: {
                                                                    loading.dismiss();
                                                                    if (ErrorCodeBilling == ORDER_SUCCESS) {
                                                                        final MessageDialog dialog = new MessageDialog(owner, false, false);
                                                                        dialog.setText(content);
                                                                        OnClickListener onClick = new OnClickListener() {

                                                                            @Override
                                                                            public void onClick(View v) {
                                                                                m_listener.onWalletSuccess();

                                                                                dialog.dismiss();
                                                                            }
                                                                        };
                                                                        dialog.onOKbtnClick(onClick);
                                                                        dialog.show();
                                                                    } else if (ErrorCodeBilling == POPUP_SHOW) {

                                                                        SO6Wallet.show(owner, userID, gameID, serverID, Long.toString(amount), itemID, appTransID, addInfo, key, ZaloAppID);
                                                                    } else {
                                                                        final MessageDialog dialog = new MessageDialog(owner, false, false);
                                                                        // Unlike the first pass, the failure text here
                                                                        // appends the transaction ID to the server's
                                                                        // Content.
                                                                        dialog.setText(content + ". Mã giao dịch: " + appTxId);
                                                                        OnClickListener onClick = new OnClickListener() {

                                                                            @Override
                                                                            public void onClick(View v) {
                                                                                m_listener.onWalletFailure();

                                                                                dialog.dismiss();
                                                                            }
                                                                        };
                                                                        dialog.onOKbtnClick(onClick);
                                                                        dialog.show();
                                                                    }
                                                                    break;
                                                                }
                                                                // A second "still processing" reply ends the flow
                                                                // with onWalletFailure, even though the server has
                                                                // not reported a final state.
                                                                case -1: {
                                                                    loading.dismiss();
                                                                    final MessageDialog dialog = new MessageDialog(owner, false, false);
                                                                    dialog.setText("Giao dịch đang được xử lí. Mã giao dịch: " + appTxId);
                                                                    OnClickListener onClick = new OnClickListener() {

                                                                        @Override
                                                                        public void onClick(View v) {
                                                                            m_listener.onWalletFailure();

                                                                            dialog.dismiss();
                                                                        }
                                                                    };
                                                                    dialog.onOKbtnClick(onClick);
                                                                    dialog.show();
                                                                    break;
                                                                }
                                                                default: {
                                                                    loading.dismiss();
                                                                    final MessageDialog dialog = new MessageDialog(owner, false, false);
                                                                    // The message carries the server's ErrorCode but not
                                                                    // the transaction ID.
                                                                    dialog.setText("Có lỗi trong quá trình xử lí. Mã lỗi: " + errorCode);
                                                                    OnClickListener onClick = new OnClickListener() {

                                                                        @Override
                                                                        public void onClick(View v) {
                                                                            m_listener.onWalletFailure();

                                                                            dialog.dismiss();
                                                                        }
                                                                    };
                                                                    dialog.onOKbtnClick(onClick);
                                                                    dialog.show();
                                                                    break;
                                                                }
                                                            }
                                                        } catch (Exception ex) {
                                                            // Reached on any JSON or number parsing error in the
                                                            // retry reply.
                                                            loading.dismiss();
                                                            final MessageDialog dialog = new MessageDialog(owner, false, false);
                                                            dialog.setText("Có lỗi trong quá trình xử lí. Mã giao dịch: " + appTxId + ".\nLỗi dữ liệu");
                                                            OnClickListener onClick = new OnClickListener() {

                                                                @Override
                                                                public void onClick(View v) {
                                                                    m_listener.onWalletFailure();

                                                                    dialog.dismiss();
                                                                }
                                                            };
                                                            dialog.onOKbtnClick(onClick);
                                                            dialog.show();
                                                        }
                                                    }
                                                    @Override
                                                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                                                        // Network or HTTP failure of the retry. The message
                                                        // includes the transaction ID so the user can quote
                                                        // it.
                                                        loading.dismiss();
                                                        final MessageDialog dialog = new MessageDialog(owner, false, false);
                                                        dialog.setText("Lỗi xảy ra trong quá trình giao dich. Vui lòng kiểm tra kết nối mạng. Mã giao dịch: " + appTxId);
                                                        OnClickListener onClick = new OnClickListener() {

                                                            @Override
                                                            public void onClick(View v) {
                                                                m_listener.onWalletFailure();
                                                                dialog.dismiss();
                                                            }
                                                        };
                                                        dialog.onOKbtnClick(onClick);
                                                        dialog.show();
                                                    }
                                                });
                                                break;
                                            default: {
                                                // Any first-reply ErrorCode other than 1 or -1. The
                                                // message carries both the transaction ID and the
                                                // code.
                                                loading.dismiss();
                                                final MessageDialog dialog = new MessageDialog(owner, false, false);
                                                dialog.setText("Có lỗi trong quá trình xử lí. Mã giao dịch: " + appTxId + ".\nMã lỗi: " + errorCode);
                                                OnClickListener onClick = new OnClickListener() {

                                                    @Override
                                                    public void onClick(View v) {
                                                        m_listener.onWalletFailure();

                                                        dialog.dismiss();
                                                    }
                                                };
                                                dialog.onOKbtnClick(onClick);
                                                dialog.show();
                                                break;
                                            }
                                        }
                                    } catch (Exception ex) {
                                        // Reached on any parsing error in the first reply,
                                        // including a missing ErrorCodeBilling.
                                        loading.dismiss();
                                        final MessageDialog dialog = new MessageDialog(owner, false, false);
                                        dialog.setText("Có lỗi trong quá trình xử lí. Mã giao dich: " + appTxId + "\n. Lỗi dữ liệu");
                                        OnClickListener onClick = new OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                m_listener.onWalletFailure();

                                                dialog.dismiss();
                                            }
                                        };
                                        dialog.onOKbtnClick(onClick);
                                        dialog.show();
                                    }
                                }
                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                                    // Network or HTTP failure of the first status query.
                                    loading.dismiss();
                                    final MessageDialog dialog = new MessageDialog(owner, false, false);
                                    dialog.setText("Lỗi xảy ra trong quá trình giao dich. Vui lòng kiểm tra kết nối mạng. Mã giao dịch: " + appTxId);
                                    OnClickListener onClick = new OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            m_listener.onWalletFailure();
                                            dialog.dismiss();
                                        }
                                    };
                                    dialog.onOKbtnClick(onClick);
                                    dialog.show();
                                }
                            });

                            // Tracks a "purchase" event with the SDK-reported amount on every SDK
                            // success, whatever the wallet server later answers.
                            AppsFlyerLib.sendTrackingWithEvent(owner,
                                    "purchase", Long.toString(paymentWraper.amount));
                            break;
                        case ZAC_RESULTCODE_FAIL: {
                            final MessageDialog dialog = new MessageDialog(owner, false, false);
                            dialog.setText("Zalo - giao dịch thất bại. Mã giao dịch: " + appTxId);
                            OnClickListener onClick = new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    m_listener.onWalletFailure();

                                    dialog.dismiss();
                                }
                            };
                            dialog.onOKbtnClick(onClick);
                            dialog.show();
                            break;
                        }
                        // The SDK's processing state is reported to the listener as a failure, and
                        // the server is not queried.
                        case ZAC_RESULTCODE_PROCESSING: {
                            final MessageDialog dialog = new MessageDialog(owner, false, false);
                            dialog.setText("Zalo - giao dịch đang được xử lí. Mã giao dịch: " + appTxId);
                            OnClickListener onClick = new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    m_listener.onWalletFailure();

                                    dialog.dismiss();
                                }
                            };
                            dialog.onOKbtnClick(onClick);
                            dialog.show();

                            break;
                        }
                        default: {
                            final MessageDialog dialog = new MessageDialog(owner, false, false);
                            // The message includes the raw SDK result code for diagnosis.
                            dialog.setText("Có lỗi trong quá trình giao dịch. Mã giao dịch: " + appTxId + ".\nLỗi: " + paymentWraper.code);
                            OnClickListener onClick = new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    m_listener.onWalletFailure();

                                    dialog.dismiss();
                                }
                            };
                            dialog.onOKbtnClick(onClick);
                            dialog.show();
                            break;
                        }
                    }
                }

                @Override
                public void onSMSCallBack(String appTranxID) {
                }

                @Override
                public void onCancel() {
                    m_listener.onWalletCancelled();
                }
            });
        } catch (Exception e) {
            // Reports onWalletCancelled if building or launching the payment throws, for example
            // on a null owner.
            m_listener.onWalletCancelled();
            System.out.println(e.getMessage());
        }
    }

    /**
     * Entry point of the purchase flow, which posts the signed order to the wallet server.
     * ErrorCode 3 shows success, 1 asks for confirmation before pay(), 2 calls pay() directly, and
     * any other code reports cancellation. pay() can call back into this method on a POPUP_SHOW
     * billing answer, so the two can alternate for the same order.
     */
    public static void show(final Activity owner, final String userID, final String gameID, final String serverID, final String chargeAmount, final String itemID, final String appTransID, final String addInfo, final String key, final long ZaloAppID) {
        final LoadingDialog loading = new LoadingDialog(owner, false, false);
        loading.show();
        RequestParams params = new RequestParams();
        params.put("UserID", userID);
        params.put("ItemID", itemID);
        params.put("ServerID", serverID);
        params.put("GameID", gameID);
        params.put("Amount", chargeAmount);
        params.put("appTransID", appTransID);
        params.put("addInfo", addInfo);
        params.put("private_key", key);
        // The signature covers userID, appTransID, itemID, serverID, gameID, chargeAmount and key
        // in that order, which the server must reproduce.
        params.put("Sig", M6_Signature.sign(new String[]{userID, appTransID, itemID, serverID, gameID, chargeAmount, key}));

        M6_HTTPModel.doPost(Constants.WALLET_BALANCE, params, new M6_HTTPListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Dismissed before parsing, so every outcome below runs without the loading
                // dialog.
                loading.dismiss();
                String strResponse = new String(response);
                System.out.println(strResponse);
                JSONObject localJsonResponse;
                try {
                    localJsonResponse = new JSONObject(strResponse);
                    final int errorCode = Integer.parseInt(localJsonResponse.getString("ErrorCode"));
                    final String content = localJsonResponse.getString("Content");

                    // wTransID becomes pay()'s transaction ID and Embedded_data its embed data.
                    // Both are required even for ErrorCode 3, so a reply missing either goes to
                    // the catch.
                    final String wTransID = localJsonResponse.getString("wTransID");
                    final String Embedded_data = localJsonResponse.getString("Embedded_data");
                    // Read from local storage and passed to pay() as its ggPubkey argument.
                    final String payload = LogIUtils.retrieveKey(owner, "googleWallerPubKey");
                    System.out.println(ZaloOAuth.Instance.getVersion());
                    // Submitted before branching on ErrorCode. Its callback does nothing, so the
                    // result has no effect on the flow.
                    ZaloOAuth.Instance.submitAppUserData(userID, FileUtils.getSes(owner, Constants.LOGIN_CHANNEL), "", "", new ZaloOAuth.AppUserDataCallback() {
                        @Override
                        public void onResult(int errorCode, String message) {
                        }
                    });
                    // Branches on ErrorCode here, whereas pay() branches on ErrorCodeBilling.
                    switch (errorCode) {
                        case ORDER_SUCCESS: {
                            final MessageDialog dialog = new MessageDialog(owner, false, false);
                            dialog.setText(content);
                            OnClickListener onClick = new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    m_listener.onWalletSuccess();
                                    dialog.dismiss();
                                }
                            };
                            dialog.onOKbtnClick(onClick);
                            dialog.show();
                            break;
                        }
                        case POPUP_SHOW: {
                            final MessageDialogConfirm dialogConfirm = new MessageDialogConfirm(owner, false, false);
                            dialogConfirm.setText(content);
                            OnClickListener napTien = new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // chargeAmount must parse as an int, so text such as
                                    // "3000000000" throws NumberFormatException inside this click
                                    // handler, outside the try that guards the reply. The server's
                                    // wTransID, not appTransID, becomes the payment transaction
                                    // ID.
                                    pay(owner, Integer.parseInt(chargeAmount), "MuaVatPham", wTransID, itemID, payload, "inapp", Embedded_data, userID, gameID, serverID, appTransID, addInfo, key, ZaloAppID);
                                    dialogConfirm.dismiss();
                                }
                            };
                            OnClickListener huyNapTien = new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Declining the confirmation counts as cancellation.
                                    m_listener.onWalletCancelled();
                                    dialogConfirm.dismiss();
                                }
                            };
                            // The cancel handler goes first and the confirm handler second.
                            dialogConfirm.clickListener(huyNapTien, napTien);
                            dialogConfirm.show();
                            break;
                        }
                        case ZALO_FORM_SHOW:

                            // Same call as the confirm path, but with no dialog first.
                            pay(owner, Integer.parseInt(chargeAmount), "MuaVatPham", wTransID, itemID, payload, "inapp", Embedded_data, userID, gameID, serverID, appTransID, addInfo, key, ZaloAppID);
                            break;
                        default: {
                            final MessageDialog dialog = new MessageDialog(owner, false, false);
                            dialog.setText(content);
                            OnClickListener onClick = new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Unknown ErrorCodes end as cancellation, not failure, after
                                    // the user taps OK.
                                    m_listener.onWalletCancelled();
                                    dialog.dismiss();
                                }
                            };
                            dialog.onOKbtnClick(onClick);
                            dialog.show();
                            break;
                        }
                    }
                } catch (Exception ex) {
                    // Uses the one-argument dialog with no OK handler, and the failure callback
                    // fires at once rather than on a tap.
                    MessageDialog dialog = new MessageDialog(owner);
                    dialog.setText("Lỗi xảy ra trong quá trình giao dich. Mã lỗi: " + ex.getMessage());
                    dialog.show();
                    m_listener.onWalletFailure();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // On network or HTTP failure the listener gets onWalletCancelled immediately,
                // while the message dialog is still showing.
                loading.dismiss();
                MessageDialog dialog = new MessageDialog(owner);
                dialog.setText("Lỗi xảy ra trong quá trình giao dich. Vui lòng kiểm tra kết nối mạng.");
                dialog.show();
                m_listener.onWalletCancelled();
            }
        });
    }

}
