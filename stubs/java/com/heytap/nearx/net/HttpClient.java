// Stand-in for the vendor's HTTP layer (com.heytap.nearx.net, no artifact): the client the cloud
// config SDKs send their requests with.
package com.heytap.nearx.net;

import java.io.IOException;

public interface HttpClient {

    NetworkResponse execute(NetworkRequest request) throws IOException;

    static HttpClient createDefault() {
        return DefaultHttpClient.INSTANCE;
    }
}
