/*
 * Async callback: exactly one of success with a value, cancel, or error.
 */
package com.tencent.imsdk;

public interface IMCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(IMException exception);
}
