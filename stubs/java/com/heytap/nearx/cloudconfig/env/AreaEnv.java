// Stand-in for the vendor's cloud config environment module (cloudconfig-env, no artifact): the
// config server of each area. Every area is served by the server that the system property
// lab.server names (the stand-in server of stubs/server); without it there is none.
package com.heytap.nearx.cloudconfig.env;

public final class AreaEnv {
    private AreaEnv() {
    }

    private static String server() {
        String url = System.getProperty("lab.server", "");
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    public static String cnUrl() {
        return server();
    }

    public static String euUrl() {
        return server();
    }

    public static String inUrl() {
        return server();
    }

    public static String sgUrl() {
        return server();
    }

    /** The server of the home (CN) area, by the module's later name. */
    public static String gnUrl() {
        return server();
    }

    /** The server of an overseas region ("" for the default one), by the module's later name. */
    public static String configUrl(String region) {
        return server();
    }
}
