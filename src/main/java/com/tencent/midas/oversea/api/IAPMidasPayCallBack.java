/*
 * The callbacks a Midas payment uses: one when login is needed, and one that carries the
 * APMidasResponse.
 */
package com.tencent.midas.oversea.api;

public interface IAPMidasPayCallBack {
    void MidasPayNeedLogin();

    void MidasPayCallBack(APMidasResponse response);
}
