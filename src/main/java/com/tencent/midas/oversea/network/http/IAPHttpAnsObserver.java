/*
 * Callbacks for the three ways a request can end: error, finish and stop, each handed the answer.
 */
package com.tencent.midas.oversea.network.http;

public interface IAPHttpAnsObserver {
    void onError(APBaseHttpAns ans);

    void onFinish(APBaseHttpAns ans);

    void onStop(APBaseHttpAns ans);
}
