package com.tencent.tauth;

/**
 * Stand-in for the QQ open SDK's error (com.tencent.tauth, not served): a share that failed; the
 * app reads no detail of it.
 */
public class UiError {
}
