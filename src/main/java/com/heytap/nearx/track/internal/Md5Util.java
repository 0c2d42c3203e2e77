/*
 * Produces lowercase hex MD5 digests of strings using one MessageDigest, created when the class
 * loads. digest() both hashes and resets it, so each call starts from a fresh state.
 */
package com.heytap.nearx.track.internal;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class Md5Util {

    private static MessageDigest digester = null;

    private static final char[] HEX_DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };

    static {
        try {
            digester = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException nsae) {
        }
    }

    public static String md5(String content) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }

        // The bytes use the platform default charset.
        return digest(content.getBytes());

    }

    private static String digest(byte[] bytes) {
        digester.update(bytes);
        return bytesToHex(digester.digest());
    }

    private static String bytesToHex(byte[] bytes) {
        return toHexRange(bytes, 0, bytes.length);
    }

    private static String toHexRange(byte[] bytes, int off, int len) {
        // Two hex characters per byte, so an MD5's 16 bytes give 32 characters.
        StringBuffer sb = new StringBuffer(len * 2);
        final int end = off + len;
        for (int i = off; i < end; i++) {
            appendHex(bytes[i], sb);
        }
        return sb.toString();
    }

    private static void appendHex(byte b, StringBuffer sb) {
        // Splits each byte into its high and low nibble, high first. Masking before the shift
        // avoids sign extension; for example, byte -1 (0xff) gives 'f' then 'f'.
        char high = HEX_DIGITS[(b & 0xf0) >> 4];
        char low = HEX_DIGITS[b & 0x0f];
        sb.append(high);
        sb.append(low);
    }
}
