package com.heytap.shield.codec;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class TimestampDecoder {
  // The first four bytes hold big-endian seconds since the epoch.
  public static Calendar bytesToCalendar(byte[] byteArr) {
    // The masks undo byte sign extension. Values from 0x80000000 up read as negative, which means
    // before 1970.
    int ts = byteArr[0] << 24 & 0xff000000 | byteArr[1] << 16 & 0xff0000
        | byteArr[2] << 8 & 0xff00 | byteArr[3] & 0xff;
    Calendar calendar = new GregorianCalendar();
    // The long literal widens ts before the multiply, so large values do not overflow int.
    calendar.setTimeInMillis(ts * 1000L);
    return calendar;
  }
}
