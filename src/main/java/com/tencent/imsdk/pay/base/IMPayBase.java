/*
 * The contract each pay plug-in implements. init takes an Activity and a public key, and
 * setPayListener registers the IMPayListener. pay, getMp and getSkuDetails each take an
 * IMPayRequestInfo and return nothing, while the listener has one callback for each of their
 * results.
 */
package com.tencent.imsdk.pay.base;

import android.app.Activity;
import android.content.Intent;

import com.tencent.imsdk.pay.api.IMPayListener;
import com.tencent.imsdk.pay.entity.IMPayRequestInfo;

/** A pay plug-in of the IMSDK. */
public abstract class IMPayBase {
    public abstract void init(Activity context, String publickey);

    public abstract void setPayListener(IMPayListener payListener);

    public abstract void setEnv(String env);

    public abstract void pay(IMPayRequestInfo info);

    public abstract void setScreenType(boolean isLandscape);

    public abstract void dispose();

    public abstract boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void restorePay(String productid);

    public abstract void setDebugLog(boolean flag);

    public abstract void getMp(IMPayRequestInfo info);

    public abstract void getSkuDetails(IMPayRequestInfo info);

    public abstract void setReleaseIDC(String IDC);
}
