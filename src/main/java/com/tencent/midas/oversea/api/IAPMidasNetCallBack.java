/*
 * Callbacks for a Midas network request, each keyed by the request type string.
 */
package com.tencent.midas.oversea.api;

public interface IAPMidasNetCallBack {
    void MidasNetError(String reqType, int resultCode, String resultMsg);

    void MidasNetFinish(String reqType, String result);

    void MidasNetStop(String reqType);
}
