package com.heytap.nearx.track.internal.ntp

import java.net.DatagramPacket

/**
 * A 48-byte NTP packet. Its datagram shares the packet's buffer, so what the socket writes into
 * it is read here, and a field set after the datagram was made is still sent.
 */
class DefaultNtpPacket {

    private val buf = ByteArray(48)
    private var datagram: DatagramPacket? = null

    fun setMode(mode: Int) {
        buf[0] = (buf[0].toInt() and 0xF8 or (mode and 0x7)).toByte()
    }

    fun setVersion(version: Int) {
        buf[0] = (buf[0].toInt() and 0xC7 or (version and 0x7 shl 3)).toByte()
    }

    fun setTransmitTime(timestamp: NtpTimestamp) {
        for (i in 0 until 8) {
            buf[TRANSMIT_OFFSET + i] = (timestamp.ntpValue ushr (56 - 8 * i)).toByte()
        }
    }

    /**
     * The server's transmit time; null while the packet holds none.
     */
    val transmitTimestamp: NtpTimestamp?
        get() {
            var value = 0L
            for (i in 0 until 8) {
                value = value shl 8 or (buf[TRANSMIT_OFFSET + i].toLong() and 0xFF)
            }
            return if (value == 0L) null else NtpTimestamp(value)
        }

    @Synchronized
    fun toDatagramPacket(): DatagramPacket? =
        datagram ?: DatagramPacket(buf, buf.size).also { datagram = it }

    companion object {
        private const val TRANSMIT_OFFSET = 40
    }
}
