package com.heytap.env;

/**
 * Stand-in for the vendor's test-environment settings (no artifact is served): the test cloud
 * config server is the stand-in server the system property lab.server names; no signature key is
 * known, so the key is empty.
 */
public final class TestEnv {

    private TestEnv() {
    }

    public static String cloudConfigUrl() {
        String server = System.getProperty("lab.server", "");
        return server.endsWith("/") ? server.substring(0, server.length() - 1) : server;
    }

    public static String cloudConfigSignatureKey() {
        return "";
    }
}
