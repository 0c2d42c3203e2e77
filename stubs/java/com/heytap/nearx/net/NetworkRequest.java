// Stand-in for the vendor's HTTP layer (com.heytap.nearx.net, no artifact): one GET request.
package com.heytap.nearx.net;

import java.util.LinkedHashMap;
import java.util.Map;

public final class NetworkRequest {
    private final String url;
    private final Map<String, String> headers;
    private final Map<String, Integer> configs;

    private NetworkRequest(Builder builder) {
        this.url = builder.url;
        this.headers = builder.headers;
        this.configs = builder.configs;
    }

    public String getUrl() {
        return url;
    }

    /** Mutable, so a caller may still add a header (such as Range) before sending. */
    public Map<String, String> getHeaders() {
        return headers;
    }

    /** Timeouts in milliseconds: connect, read, write; a negative value keeps the default. */
    public Map<String, Integer> getConfigs() {
        return configs;
    }

    public static final class Builder {
        private String url = "";
        private final Map<String, String> headers = new LinkedHashMap<>();
        private final Map<String, Integer> configs = new LinkedHashMap<>();

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder addHeader(String key, String value) {
            headers.put(key, value);
            return this;
        }

        public Builder setTimeouts(int connect, int read, int write) {
            configs.put("connect", connect);
            configs.put("read", read);
            configs.put("write", write);
            return this;
        }

        public NetworkRequest build() {
            return new NetworkRequest(this);
        }
    }
}
