// Stand-in for the vendor's HTTP layer (com.heytap.nearx.net, no artifact): status, headers, body.
package com.heytap.nearx.net;

import java.util.Map;

public final class NetworkResponse {
    private final int code;
    private final String message;
    private final Map<String, String> headers;
    private final byte[] body;

    public NetworkResponse(int code, String message, Map<String, String> headers, byte[] body) {
        this.code = code;
        this.message = message;
        this.headers = headers;
        this.body = body;
    }

    public boolean isSuccess() {
        return code >= 200 && code < 300;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public byte[] getBody() {
        return body;
    }
}
