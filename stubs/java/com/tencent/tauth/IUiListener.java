package com.tencent.tauth;

/**
 * Stand-in for the QQ open SDK's result listener (com.tencent.tauth, not served): the outcome of
 * a share that QQ reports back.
 */
public interface IUiListener {
    void onComplete(Object result);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
