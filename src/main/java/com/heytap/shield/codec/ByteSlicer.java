/*
 * Copies fixed regions out of a byte array laid out as one leading byte, an inner payload, a
 * four-byte field, a token payload of the given size, then a four-byte trailer.
 */
package com.heytap.shield.codec;

public class ByteSlicer {
  public static byte[] firstByte(byte[] source) {
    return new byte[]{source[0]};
  }

  public static byte[] lastFourBytes(byte[] source) {
    byte[] array = new byte[4];
    ByteUtils.arraycopy(source, source.length - 4, array, 0, 4);
    return array;
  }

  public static byte[] bodyBeforeTrailer(byte[] source, int tokenPayloadSize) {
    byte[] array = new byte[tokenPayloadSize];
    ByteUtils.arraycopy(source, source.length - tokenPayloadSize - 4, array, 0,
        tokenPayloadSize);
    return array;
  }

  public static byte[] fourBytesBeforeTrailer(byte[] source, int tokenPayloadSize) {
    byte[] array = new byte[4];
    ByteUtils.arraycopy(source, source.length - tokenPayloadSize - 8, array, 0, 4);
    return array;
  }

  public static byte[] innerPayload(byte[] source, int tokenPayloadSize) {
    // With 20 bytes and a size of 6, the inner part is bytes 1 to 5, the four-byte field 6 to 9,
    // the body 10 to 15 and the trailer 16 to 19. Needs at least size plus 9 bytes, or the array
    // length goes negative and this throws.
    byte[] array = new byte[source.length - tokenPayloadSize - 9];
    ByteUtils.arraycopy(source, 1, array, 0, source.length - tokenPayloadSize - 9);
    return array;
  }
}
