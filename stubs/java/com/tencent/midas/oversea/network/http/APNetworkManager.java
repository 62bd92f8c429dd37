// Stand-in for the Midas order and provide server (billing, not rebuilt). An order gets a new bill
// number and, for the Zalo channel, the sdkret built from the order's amount and the app's settings
// (meta-data com.tencent.midas.Zalo*; with no amount, the goods count times UnitPrice). Provide
// always answers unpaid. Answers come on the main looper, as a network answer would.
package com.tencent.midas.oversea.network.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.imsdk.tool.etc.MetaDataUtil;
import com.tencent.midas.oversea.business.APPayMananger;
import com.tencent.midas.oversea.comm.APTypeChange;
import com.tencent.midas.oversea.network.modle.APOverSeaOrderAns;

import org.json.JSONException;
import org.json.JSONObject;

public class APNetworkManager {
    public static final int NOT_PAID = 1138;
    private static final APNetworkManager instance = new APNetworkManager();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int bills = 0;

    public static APNetworkManager getInstance() {
        return instance;
    }

    public void overSeanOrder(String amount, String num, String currency, String country, String channelId,
            String productId, String productType, String serviceCode, String goodsTokenUrl,
            final IAPHttpAnsObserver observer) {
        Context context = APPayMananger.singleton().getApplicationContext();
        if (TextUtils.isEmpty(amount)) {
            amount = String.valueOf(APTypeChange.StringToInt(num)
                    * APTypeChange.StringToInt(MetaDataUtil.readMetaDataFromApplication(context, "com.tencent.midas.UnitPrice")));
        }
        final APBaseHttpAns answer;
        try {
            String sdkret = "GameId=" + MetaDataUtil.readMetaDataFromApplication(context, "com.tencent.midas.ZaloGameId")
                    + "&SignKey=" + MetaDataUtil.readMetaDataFromApplication(context, "com.tencent.midas.ZaloSignKey")
                    + "&ZaloAppId=" + MetaDataUtil.readMetaDataFromApplication(context, "com.tencent.midas.ZaloAppId")
                    + "&CurrencyType=" + currency + "&CurrencyAmt=" + amount;
            String billno = "bill-" + System.currentTimeMillis() + "-" + (++bills);
            answer = new APOverSeaOrderAns(0, "", billno, new JSONObject().put("sdkret", sdkret), amount, currency);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                observer.onFinish(answer);
            }
        });
    }

    public void overSeanProvider(boolean reprovide, String currency, String country, String channelId, String num,
            String billno, String receipt, String receiptSig, final IAPHttpAnsObserver observer) {
        final APBaseHttpAns answer = new APBaseHttpAns(reprovide ? "reprovide" : "provide", NOT_PAID, "not paid");
        handler.post(new Runnable() {
            @Override
            public void run() {
                observer.onFinish(answer);
            }
        });
    }
}
