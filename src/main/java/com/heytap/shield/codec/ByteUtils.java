/*
 * Static helpers for little-endian int packing, delimiter splitting and array copying shared with
 * the slicer.
 */
package com.heytap.shield.codec;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class ByteUtils {
  static void arraycopy(Object src, int srcPos, Object dest, int destPos, int length) {
    System.arraycopy(src, srcPos, dest, destPos, length);
  }

  // Reads a little-endian 32-bit int from the first four bytes.
  public static int bytesToInt(byte[] bytes) {
    // Each byte is masked with 0xff before shifting, so sign extension cannot spill ones into
    // higher bits; bytes {0x01,0,0,0x80} give 0x80000001, a negative int.
    return (bytes[3] & 0xff) << 24
        | (bytes[2] & 0xff) << 16
        | (bytes[1] & 0xff) << 8
        | (bytes[0] & 0xff);
  }

  public static List<String> tokenize(String str, String delimiters) {
    List<String> result = new ArrayList<>();
    // Every character in delimiters acts as a separator and empty tokens are skipped, so ",a,,b"
    // with "," yields [a, b].
    StringTokenizer st = new StringTokenizer(str, delimiters);

    while (st.hasMoreTokens()) {
      result.add(st.nextToken());
    }
    return result;
  }

  // Writes the int as four little-endian bytes.
  public static byte[] intToBytes(int n) {
    byte[] ret = new byte[4];
    // The inverse of bytesToInt: 0x12345678 becomes {0x78,0x56,0x34,0x12}.
    ret[3] = (byte) ((n >> 24) & 0xff);
    ret[2] = (byte) ((n >> 16) & 0xff);
    ret[1] = (byte) ((n >> 8) & 0xff);
    ret[0] = (byte) ((n) & 0xff);

    return ret;
  }

}
