package com.tencent.tauth;

/**
 * Stand-in for the QQ open SDK's result listener (com.tencent.tauth, not served).
 */
public interface IUiListener {
    void onComplete(Object result);

    void onCancel();

    void onError(UiError error);

    void onWarning(int code);
}
