package com.heytap.nearx.track.internal.ntp

/**
 * An NTP timestamp: 32 bits of seconds since 1900-01-01 and 32 bits of fraction, in one long.
 */
class NtpTimestamp(val ntpValue: Long) {

    /**
     * The timestamp in Java milliseconds since 1970.
     */
    val time: Long
        get() {
            val seconds = ntpValue ushr 32
            val fraction = ntpValue and 0xFFFFFFFFL
            return (seconds - SECONDS_1900_TO_1970) * 1000 + fraction * 1000 / 0x100000000L
        }

    companion object {
        private const val SECONDS_1900_TO_1970 = 2208988800L

        @JvmStatic
        fun now(): NtpTimestamp = fromTime(System.currentTimeMillis())

        @JvmStatic
        fun fromTime(millis: Long): NtpTimestamp {
            val seconds = millis / 1000 + SECONDS_1900_TO_1970
            val fraction = millis % 1000 * 0x100000000L / 1000
            return NtpTimestamp(seconds shl 32 or fraction)
        }
    }
}
