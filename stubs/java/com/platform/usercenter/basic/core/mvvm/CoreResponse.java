package com.platform.usercenter.basic.core.mvvm;

/**
 * Stand-in for the vendor account library's server response: success with data, or an error.
 */
public class CoreResponse<T> {
    public boolean success;
    public T data;
    public ErrorResp error;

    public boolean isSuccess() {
        return success;
    }

    public static class ErrorResp {
        public int code;
        public String message;
    }
}
