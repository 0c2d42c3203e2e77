package com.heytap.nearx.track.internal.ntp

import java.io.IOException
import java.net.InetAddress

/**
 * Client for the Network Time Protocol (NTP).
 */
class NtpClient : UdpSocketClient() {
    private var version = 3

    /**
     * Requests the current time from the provided time server, by default on the NTP port 123.
     *
     * @param host [InetAddress] of the time server to request the time from
     * @return [NtpResult] for the time returned by the server
     * @throws IOException Thrown for any networking exceptions
     */
    @JvmOverloads
    @Throws(IOException::class)
    fun requestTime(host: InetAddress, port: Int = 123): NtpResult {
        // Opens lazily, so timeout must be set before the first request to apply.
        if (!this.isOpen) {
            this.open()
        }
        val ntpMsg = DefaultNtpPacket()
        // 3: client mode
        ntpMsg.setMode(3)
        ntpMsg.setVersion(version)
        val outgoing = ntpMsg.toDatagramPacket()
        outgoing?.address = host
        if (outgoing != null) {
            outgoing.port = port
        }
        val incoming = DefaultNtpPacket()
        val receivePacket = incoming.toDatagramPacket()
        ntpMsg.setTransmitTime(NtpTimestamp.now())
        //send the request
        this.socket!!.send(outgoing)
        //wait for the response
        socket!!.receive(receivePacket)
        // Local arrival time, read right after receive returns. receive blocks for up to timeout
        // ms, and zero means it waits forever.
        val destinationTime = System.currentTimeMillis()
        return NtpResult(incoming, destinationTime, false)
    }
}
