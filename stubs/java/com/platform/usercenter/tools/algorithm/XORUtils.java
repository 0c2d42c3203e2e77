package com.platform.usercenter.tools.algorithm;

/**
 * Stand-in for the vendor account library's log masking: it encodes nothing here and drops the
 * text, so nothing it would hide reaches the log.
 */
public class XORUtils {
    public static String encrypt(String text, int key) {
        return "";
    }
}
