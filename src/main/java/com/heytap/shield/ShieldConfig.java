/*
 * Mutable static settings: a 7,200,000 ms (two-hour) timeout and 40 retries.
 */
package com.heytap.shield;

public class ShieldConfig
{
    public static long timeoutMillis = 60 * 60 * 1000 * 2;

    public static int maxRetries = 40;

}
