// Stand-in for the Midas pay API (billing, not rebuilt). pay always answers unpaid; the "mp" query
// answers from the request it is given, and refuses a request without an offer id.
package com.tencent.midas.oversea.api;

import android.app.Activity;
import android.text.TextUtils;

import com.tencent.midas.oversea.api.request.APMidasBaseRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APMidasPayAPI {
    public static final int PAYRESULT_ERROR = -1;
    private static final APMidasPayAPI instance = new APMidasPayAPI();
    private String env = "release";
    private int screenType;
    private boolean logEnable;
    private String releaseIDC = "";

    public static APMidasPayAPI singleton() {
        return instance;
    }

    public void setEnv(String env) {
        this.env = env;
    }

    public void setScreenType(int screenType) {
        this.screenType = screenType;
    }

    public void setLogEnable(boolean logEnable) {
        this.logEnable = logEnable;
    }

    public void setReleaseIDC(String releaseIDC) {
        this.releaseIDC = releaseIDC;
    }

    public void pay(Activity activity, APMidasBaseRequest request, IAPMidasPayCallBack callBack) {
        APMidasResponse response = new APMidasResponse();
        response.resultCode = PAYRESULT_ERROR;
        response.resultMsg = "not paid";
        response.payChannel = request.mpInfo.payChannel;
        callBack.MidasPayCallBack(response);
    }

    public void net(String reqType, Activity activity, APMidasBaseRequest request, IAPMidasNetCallBack callBack) {
        if (TextUtils.isEmpty(request.offerId)) {
            callBack.MidasNetError(reqType, 1, "offerId is empty");
            return;
        }
        try {
            JSONObject product = new JSONObject().put("productid", request.mpInfo.productid)
                    .put("payChannel", request.mpInfo.payChannel).put("currency_type", request.currency_type);
            callBack.MidasNetFinish(reqType, new JSONObject().put("ret", 0).put("offerid", request.offerId)
                    .put("env", env).put("product_list", new JSONArray().put(product)).toString());
        } catch (JSONException e) {
            callBack.MidasNetError(reqType, 2, e.getMessage());
        }
    }
}
