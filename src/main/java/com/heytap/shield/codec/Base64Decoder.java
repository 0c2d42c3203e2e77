/*
 * Decodes standard Base64 text to bytes; malformed input throws IllegalArgumentException.
 */
package com.heytap.shield.codec;

import java.util.Base64;

public class Base64Decoder {
  public static byte[] decodeBase64(String string) {
    return Base64.getDecoder().decode(string);
  }
}
