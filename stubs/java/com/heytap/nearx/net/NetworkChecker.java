// Stand-in for the vendor's HTTP layer (com.heytap.nearx.net, no artifact): tells whether the SDK
// may use the network now.
package com.heytap.nearx.net;

public interface NetworkChecker {

    boolean isNetAllowed();

    /** Without a host check the network counts as allowed; requests themselves report failures. */
    static NetworkChecker createDefault() {
        return () -> true;
    }
}
