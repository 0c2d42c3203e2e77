/*
 * Holds a single int constant named ringtoneInfo, set to 3.
 */
package com.heytap.lab.ringtone;

public class RingtoneBr {
  public static final int ringtoneInfo = 3;
}
