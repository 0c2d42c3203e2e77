// Stand-in for the vendor's test-environment module (com.heytap.env, no artifact): the cloud config
// test server and the key that its config files are signed with. The server is the one that the
// system property lab.server names (the stand-in server in stubs/server, which signs with this
// key's private half).
package com.heytap.env;

public final class TestEnv {
    private TestEnv() {
    }

    /** The test server's base URL, without a trailing slash; empty when no server is set. */
    public static String cloudConfigUrl() {
        String url = System.getProperty("lab.server", "");
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /** DER (X.509 SubjectPublicKeyInfo) of the test environment's EC P-256 key, in hex. */
    public static String cloudConfigSignatureKey() {
        return "3059301306072a8648ce3d020106082a8648ce3d03010703420004c85b9f7652a1327be51a09529dc43aab5a19e9"
                + "8b1246584553ea9dcd4cb5d7f756dc1fbcfccc8a298afdb43a7de5f781394efdcc9b48498e9b6ddd748f04bc45";
    }
}
