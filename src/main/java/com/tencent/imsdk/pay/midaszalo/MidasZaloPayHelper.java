/*
 * Connects the app's generic pay interface to the Midas overseas payment API on the Zalo channel.
 * init stores the Activity that pay, getMp, getSkuDetails and setReleaseIDC need; without it they
 * log and return. pay reads the request's extend JSON, or the login result, into three instance
 * fields, and switchBuy then chooses a game purchase or a subscription. Each is built as a Midas
 * request and handed to the Midas singleton with a callback that forwards results to the stored
 * listener. getMp and getSkuDetails send an "mp" net request built by one shared converter and
 * report through separate listener callbacks.
 */
package com.tencent.imsdk.pay.midaszalo;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.imsdk.IMErrorDef;
import com.tencent.imsdk.pay.api.IMPayListener;
import com.tencent.imsdk.pay.base.IMPayBase;
import com.tencent.imsdk.pay.entity.IMPayRequestInfo;
import com.tencent.imsdk.pay.entity.IMPayResponseInfo;
import com.tencent.imsdk.sns.api.IMLogin;
import com.tencent.imsdk.sns.base.IMLoginResult;
import com.tencent.imsdk.tool.etc.IMLogger;
import com.tencent.midas.oversea.api.APMidasPayAPI;
import com.tencent.midas.oversea.api.APMidasResponse;
import com.tencent.midas.oversea.api.IAPMidasNetCallBack;
import com.tencent.midas.oversea.api.IAPMidasPayCallBack;
import com.tencent.midas.oversea.api.request.APMidasGameRequest;
import com.tencent.midas.oversea.api.request.APMidasSubscribeRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class MidasZaloPayHelper extends IMPayBase {

    /**
     * Set only by init; used both to launch Midas and to look up drawable resource IDs by name.
     */
    private Activity activity;
    /**
     * Callbacks read this field when they fire, not when the call is made, so a listener set after
     * pay still gets the result; while it is null, results are dropped.
     */
    private IMPayListener listener;

    /**
     * Sent as mpInfo.payChannel in every request built here: purchases, subscriptions and mp/sku
     * queries.
     */
    private String mPayChannel = "zalo";
    /**
     * Written by parserExtendInfo and read right after by switchBuy; it is kept between calls, so
     * each pay overwrites it.
     */
    private String bugGameOrGoodsOrMonth = "";

    /**
     * Both IDs go into extendInfo of game and subscription requests; buyGame and buyMonth start
     * nothing while zaloUserID is empty.
     */
    private String zaloUserID = "";
    private String zaloChannelID = "";

    //buy type
    private static final String BUY_GAME = "game";
    /**
     * switchBuy compares these case-insensitively, so the default "Game" set in parserExtendInfo
     * matches BUY_GAME.
     */
    private static final String BUY_GOODS = "goods";
    private static final String BUY_MONTH = "month";

    /**
     * The public key is ignored; only the Activity is kept.
     */
    @Override
    public void init(Activity context, String publickey) {
        activity = context;
    }

    @Override
    public void setPayListener(final IMPayListener payListener) {
        listener = payListener;
    }

    /**
     * Forwards the environment name unchanged to the Midas singleton and needs no Activity.
     */
    @Override
    public void setEnv(String env) {
        IMLogger.d("setEnv" + env + " start");
        APMidasPayAPI.singleton().setEnv(env);
        IMLogger.d("setEnv" + env + " end");
    }

    /**
     * Nothing is sent from here directly: parserExtendInfo fills the buy fields and then calls
     * switchBuy, which picks the request type.
     */
    @Override
    public void pay(IMPayRequestInfo info) {
        if (activity == null) {
            IMLogger.e("activity is null,pls check init");
            return;
        }
        if (info != null) {
            IMLogger.d("openid=" + info.openId);
        }
        //parser extendinfo
        parserExtendInfo(info);
    }

    /**
     * A missing key reads as empty: a missing buy type starts no purchase, and a missing Zalo user
     * or channel ID falls back to the current login result. Extend that isn't JSON starts no
     * purchase.
     */
    private void parserExtendInfo(IMPayRequestInfo info) {
        // Read once up front because both branches may fall back to its channelUserId and
        // channelId.
        IMLoginResult loginResult = IMLogin.getLoginResult();
        if (TextUtils.isEmpty(info.extend)) {
            // With no extend, the login result is used when the player is logged in; otherwise
            // no purchase starts.
            if (loginResult.retCode != IMErrorDef.SUCCESS) {
                IMLogger.e("need appoint zalo userId");
                return;
            }else{
                // default game
                bugGameOrGoodsOrMonth = "Game";
                zaloUserID = loginResult.channelUserId;
                zaloChannelID = String.valueOf(loginResult.channelId);
            }
        } else {
            try {
                JSONObject jsonData = new JSONObject(info.extend);
                // Example: extend {"bugGameOrGoodsOrMonth":"month"} gives buy type "month", and
                // both empty IDs fall back to the login result, a channelId of 12 becoming "12".
                bugGameOrGoodsOrMonth = jsonData.optString("bugGameOrGoodsOrMonth");
                zaloUserID = jsonData.optString("zaloUserID");
                if(TextUtils.isEmpty(zaloUserID)){
                    zaloUserID = loginResult.channelUserId;
                }
                zaloChannelID = jsonData.optString("zaloChannelID");
                if(TextUtils.isEmpty(zaloChannelID)){
                    zaloChannelID = String.valueOf(loginResult.channelId);
                }
            } catch (JSONException e) {
                IMLogger.e(e.getMessage());
                return;
            }
        }
        // Reached only after a parse or a successful login fallback; every early return above
        // leaves the listener without a callback.
        switchBuy(info);
    }

    /**
     * Three separate checks, at most one of which can match because the constants differ; an empty
     * or unknown type does nothing and the listener hears nothing.
     */
    private void switchBuy(IMPayRequestInfo info) {
        if (!TextUtils.isEmpty(bugGameOrGoodsOrMonth)) {
            if (bugGameOrGoodsOrMonth.equalsIgnoreCase(BUY_GAME)) {
                buyGame(info);
            }
            if (bugGameOrGoodsOrMonth.equalsIgnoreCase(BUY_GOODS)) {
                burGoods(info);
            }
            if (bugGameOrGoodsOrMonth.equalsIgnoreCase(BUY_MONTH)) {
                buyMonth(info);
            }
        }
    }

    /**
     * Builds a game purchase request from the pay request and the parsed Zalo IDs, then launches
     * Midas with a callback that forwards its outcome to the listener.
     */
    private void buyGame(IMPayRequestInfo info) {
        if (!TextUtils.isEmpty(zaloUserID)) {
            APMidasGameRequest game = new APMidasGameRequest();

            game.offerId = info.appId;
            game.openId = info.openId;
            game.openKey = info.openKey;
            game.sessionId = info.sessionId;
            game.sessionType = info.sessionType;
            game.zoneId = info.zoneId;
            // getIdentifier returns 0 when no drawable has that name, so in that case resId keeps
            // the request's own default.
            int drawableId = activity.getResources().getIdentifier(info.resId, "drawable", activity.getPackageName());
            if (drawableId != 0) {
                game.resId = drawableId;
            }
            game.pf = info.pf;
            game.country = info.country;
            game.currency_type = info.currencyType;
            game.extendInfo.userExtend = zaloUserID;
            game.extendInfo.iChannel = zaloChannelID;

            game.mpInfo.payChannel = mPayChannel;
            // productid is set only when given, so an empty productID leaves the Midas default in
            // place.
            if (!TextUtils.isEmpty(info.productID)) {
                game.mpInfo.productid = info.productID;
            }
            game.pfKey = info.pfKey;
            IMLogger.d("offerId:" + game.offerId);
            IMLogger.d("openId:" + game.openId);
            IMLogger.d("sessionId:" + game.sessionId);
            IMLogger.d("sessionType:" + game.sessionType);
            IMLogger.d("zoneId:" + game.zoneId);
            IMLogger.d("resId:" + game.resId);
            IMLogger.d("pf:" + game.pf);
            IMLogger.d("country:" + game.country);
            IMLogger.d("currency_type:" + game.currency_type);
            IMLogger.d("pfKey:" + game.pfKey);
            IMLogger.d("mpInfo.payChannel:" + game.mpInfo.payChannel);

            // The Midas callback maps a login need to onLoginExpiry and a finished payment to
            // onPayCallBack with the converted response.
            APMidasPayAPI.singleton().pay(activity, game, new IAPMidasPayCallBack() {
                //call back listener logic
                @Override
                public void MidasPayNeedLogin() {
                    if (listener != null) {
                        listener.onLoginExpiry();
                    }
                }

                @Override
                public void MidasPayCallBack(APMidasResponse response) {
                    if (listener != null) {
                        listener.onPayCallBack(changeAPMidasResponseToIMPayResponseInfo(response));
                    }
                }
            });
        }
    }

    /**
     * Goods purchases are recognised but only log an error; no request is sent and the listener
     * gets no callback.
     */
    private void burGoods(IMPayRequestInfo info) {
        IMLogger.e("midaszalo not support bug goods by sdk");
    }

    /**
     * Follows buyGame field for field but builds a subscription request and sets serviceCode to
     * "inner_zalo"; resId is not defaulted here as it is in the query converter.
     */
    private void buyMonth(IMPayRequestInfo info) {
        if (!TextUtils.isEmpty(zaloUserID)) {
            APMidasSubscribeRequest month = new APMidasSubscribeRequest();

            month.offerId = info.appId;
            month.openId = info.openId;
            month.openKey = info.openKey;
            month.sessionId = info.sessionId;
            month.sessionType = info.sessionType;
            month.zoneId = info.zoneId;
            int drawableId = activity.getResources().getIdentifier(info.resId, "drawable", activity.getPackageName());
            if (drawableId != 0) {
                month.resId = drawableId;
            }
            month.pf = info.pf;
            month.country = info.country;
            month.currency_type = info.currencyType;
            month.serviceCode = "inner_zalo";
            month.pfKey = info.pfKey;
            month.extendInfo.userExtend = zaloUserID;
            month.extendInfo.iChannel = zaloChannelID;
            month.mpInfo.payChannel = mPayChannel;
            if (!TextUtils.isEmpty(info.productID)) {
                month.mpInfo.productid = info.productID;
            }
            IMLogger.d("offerId:" + month.offerId);
            IMLogger.d("openId:" + month.openId);
            IMLogger.d("sessionId:" + month.sessionId);
            IMLogger.d("sessionType:" + month.sessionType);
            IMLogger.d("zoneId:" + month.zoneId);
            IMLogger.d("resId:" + month.resId);
            IMLogger.d("pf:" + month.pf);
            IMLogger.d("country:" + month.country);
            IMLogger.d("currency_type:" + month.currency_type);
            IMLogger.d("pfKey:" + month.pfKey);
            IMLogger.d("mpInfo.payChannel:" + month.mpInfo.payChannel);
            APMidasPayAPI.singleton().pay(activity, month, new IAPMidasPayCallBack() {
                //call back listener logic
                @Override
                public void MidasPayNeedLogin() {
                    if (listener != null) {
                        listener.onLoginExpiry();
                    }
                }

                @Override
                public void MidasPayCallBack(APMidasResponse response) {
                    if (listener != null) {
                        listener.onPayCallBack(changeAPMidasResponseToIMPayResponseInfo(response));
                    }
                }
            });
        }
    }

    /**
     * Copies the Midas response field by field; if the copy throws, the trace is printed and the
     * partly filled object is still returned, so the listener gets an object in every case.
     */
    private IMPayResponseInfo changeAPMidasResponseToIMPayResponseInfo(APMidasResponse response) {
        IMPayResponseInfo imPayResponseInfo = new IMPayResponseInfo();
        try { // copy the Midas response into an IMPayResponseInfo
            imPayResponseInfo.resultCode = response.resultCode;
            imPayResponseInfo.resultInerCode = response.resultInerCode;
            imPayResponseInfo.billno = response.billno;
            imPayResponseInfo.realSaveNum = response.realSaveNum;
            imPayResponseInfo.payChannel = response.payChannel;
            imPayResponseInfo.payState = response.payState;
            imPayResponseInfo.provideState = response.provideState;
            imPayResponseInfo.resultMsg = response.resultMsg;
            imPayResponseInfo.extendInfo = response.extendInfo;
            imPayResponseInfo.payReserve1 = response.payReserve1;
            imPayResponseInfo.payReserve2 = response.payReserve2;
            imPayResponseInfo.payReserve3 = response.payReserve3;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imPayResponseInfo;
    }

    /**
     * The boolean picks between the two Midas screen codes.
     */
    @Override
    public void setScreenType(boolean isLandscape) {
        // 0 = landscape, 1 = portrait
        if (isLandscape) {
            APMidasPayAPI.singleton().setScreenType(0);
        } else {
            APMidasPayAPI.singleton().setScreenType(1);
        }
    }

    /**
     * Unsupported here; only a warning is logged.
     */
    @Override
    public void dispose() {
        IMLogger.w("midaszalo not support dispose");
    }

    /**
     * Returns false so the activity result is not treated as handled by this helper.
     */
    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Unsupported; no purchase is restored and the listener is not called.
     */
    @Override
    public void restorePay(String productid) {
        IMLogger.w("midaszalo not support restorePay");
    }

    /**
     * Turns Midas's own logging on or off directly.
     */
    @Override
    public void setDebugLog(boolean flag) {
        APMidasPayAPI.singleton().setLogEnable(flag);
    }

    /**
     * Sends an "mp" net request and maps its three outcomes to onGetMpCallBack: an error becomes
     * SYSTEM with the Midas message, a finish becomes SUCCESS with the raw result string, and a
     * stop becomes SYSTEM with a fixed message.
     */
    @Override
    public void getMp(IMPayRequestInfo info) {
        IMLogger.d("midaszalo getMp start");
        if (activity == null) {
            IMLogger.e("activity is null,pls check init");
            return;
        }
        if (info == null) {
            IMLogger.d("info is null");
            return;
        }
        APMidasPayAPI.singleton().net("mp", activity, changeIMPayRequestInfoToAPMidasGameRequest(info), new IAPMidasNetCallBack() {
            @Override
            public void MidasNetError(String reqType, int resultCode, String resultMsg) {
                if (listener != null) {
                    // This local info hides the method parameter; the numeric code Midas passes in
                    // is not carried over, only its message.
                    IMPayResponseInfo info = new IMPayResponseInfo();
                    info.resultCode = IMErrorDef.SYSTEM;
                    info.resultMsg = resultMsg;
                    listener.onGetMpCallBack(info);
                }
            }

            @Override
            public void MidasNetFinish(String reqType, String result) {
                if (listener == null) {
                    return;
                }
                IMPayResponseInfo info = new IMPayResponseInfo();
                info.resultCode = IMErrorDef.SUCCESS;
                info.resultMsg = result;
                listener.onGetMpCallBack(info);
            }

            @Override
            public void MidasNetStop(String reqType) {
                if (listener == null) {
                    return;
                }
                IMPayResponseInfo info = new IMPayResponseInfo();
                info.resultCode = IMErrorDef.SYSTEM;
                info.resultMsg = "Stop pull to get mp data";
                listener.onGetMpCallBack(info);
            }
        });
    }

    /**
     * Sends the same "mp" request as getMp, but on finish extracts only the product list and
     * reports through onGetSkuCallBack.
     */
    @Override
    public void getSkuDetails(IMPayRequestInfo info) {
        IMLogger.d("midaszalo getSkuDetails start");
        if (activity == null) {
            IMLogger.e("activity is null,pls check init");
            return;
        }
        if (info == null) {
            IMLogger.d("info is null");
            return;
        }
        APMidasPayAPI.singleton().net("mp", activity, changeIMPayRequestInfoToAPMidasGameRequest(info), new IAPMidasNetCallBack() {
            @Override
            public void MidasNetError(String reqType, int resultCode, String resultMsg) {
                if (listener != null) {
                    IMPayResponseInfo info = new IMPayResponseInfo();
                    info.resultCode = IMErrorDef.SYSTEM;
                    info.resultMsg = resultMsg;
                    listener.onGetSkuCallBack(info);
                }
            }

            @Override
            public void MidasNetFinish(String reqType, String result) {
                try {
                    IMPayResponseInfo info = new IMPayResponseInfo();
                    // A result that is not JSON throws here and is only logged, so the listener
                    // gets no callback for it.
                    JSONObject o = new JSONObject(result);
                    // isNull is true when the key is missing or holds JSON null; for
                    // {"product_list":[...]} the array's JSON text becomes resultMsg.
                    if (o.isNull("product_list")) {
                        info.resultCode = IMErrorDef.SYSTEM;
                        info.resultMsg = "sku result is null";
                    } else {
                        info.resultCode = IMErrorDef.SUCCESS;
                        info.resultMsg = o.get("product_list").toString();
                    }
                    if (listener != null) {
                        listener.onGetSkuCallBack(info);
                    }
                } catch (Exception e) {
                    IMLogger.e(e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void MidasNetStop(String reqType) {
                if (listener == null) {
                    return;
                }
                IMPayResponseInfo info = new IMPayResponseInfo();
                info.resultCode = IMErrorDef.SYSTEM;
                info.resultMsg = "Stop pull to get sku data";
                listener.onGetSkuCallBack(info);
            }
        });
    }

    /**
     * Builds the request used by both queries; unlike buyGame it sets no Zalo extendInfo and no
     * productid, and it writes a fixed extras value.
     */
    private APMidasGameRequest changeIMPayRequestInfoToAPMidasGameRequest(IMPayRequestInfo payInfo) {
        APMidasGameRequest game = new APMidasGameRequest();
        try {
            game.offerId = payInfo.appId;
            game.openId = payInfo.openId;
            game.openKey = payInfo.openKey;
            game.sessionId = payInfo.sessionId;
            game.sessionType = payInfo.sessionType;
            game.zoneId = payInfo.zoneId;
            // Writes a default icon name back into the caller's request object, so later uses of
            // that object see it too.
            if (TextUtils.isEmpty(payInfo.resId)) {
                payInfo.resId = "unipay_abroad_iconzuan";
            }
            int drawableId = activity.getResources().getIdentifier(payInfo.resId, "drawable", activity.getPackageName());
            if (drawableId != 0) {
                game.resId = drawableId;
            }
            game.pf = payInfo.pf;
            game.country = payInfo.country;
            game.currency_type = payInfo.currencyType;
            game.pfKey = payInfo.pfKey;
            game.mpInfo.extras = "abscddd";
            game.mpInfo.payChannel = mPayChannel;
            IMLogger.d("offerId:" + game.offerId);
            IMLogger.d("openId:" + game.openId);
            IMLogger.d("sessionId:" + game.sessionId);
            IMLogger.d("sessionType:" + game.sessionType);
            IMLogger.d("zoneId:" + game.zoneId);
            IMLogger.d("resId:" + game.resId);
            IMLogger.d("pf:" + game.pf);
            IMLogger.d("country:" + game.country);
            IMLogger.d("currency_type:" + game.currency_type);
            IMLogger.d("pfKey:" + game.pfKey);
            IMLogger.d("mpInfo.payChannel:" + game.mpInfo.payChannel);
        } catch (Exception e) {
            IMLogger.e(e.getMessage());
            e.printStackTrace();
        }
        return game;
    }

    /**
     * Needs init to have run and a non-empty IDC; otherwise it logs and the Midas setting is left
     * unchanged.
     */
    @Override
    public void setReleaseIDC(String IDC) {
        if (activity == null) {
            IMLogger.e("activity is null,pls check init");
            return;
        }
        if (TextUtils.isEmpty(IDC)) {
            IMLogger.d("idc is null");
            return;
        }
        APMidasPayAPI.singleton().setReleaseIDC(IDC);
    }
}
