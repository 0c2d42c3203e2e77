package com.heytap.nearx.track.internal.ntp

/**
 * A server's answer and the local time it arrived.
 */
class NtpResult(val packet: DefaultNtpPacket, val destinationTime: Long, val isVerified: Boolean)
