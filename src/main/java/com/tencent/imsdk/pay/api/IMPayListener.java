/*
 * The callbacks a pay plug-in reports to: an expired login, and the results of pay, getMp and SKU
 * queries.
 */
package com.tencent.imsdk.pay.api;

import com.tencent.imsdk.pay.entity.IMPayResponseInfo;

public interface IMPayListener {
    void onLoginExpiry();

    void onPayCallBack(IMPayResponseInfo response);

    void onGetMpCallBack(IMPayResponseInfo response);

    void onGetSkuCallBack(IMPayResponseInfo response);
}
