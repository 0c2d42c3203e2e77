package com.heytap.nearx.track.internal.ntp

import java.net.DatagramSocket
import java.net.SocketException

/**
 * Default [SocketFactory] that creates plain DatagramSockets.
 */
class DefaultSocketFactory : SocketFactory {
    /**
     * Creates a java Datagram socket
     *
     * @return properly configured DatagramSocket
     * @throws SocketException
     */
    @Throws(SocketException::class)
    override fun createSocket(): DatagramSocket {
        // The no-argument constructor binds to the wildcard address on a system-assigned port.
        return DatagramSocket()
    }
}
