/*
 * Supplies the DatagramSocket a UDP client opens for requests.
 */
package com.heytap.nearx.track.internal.ntp

import java.net.DatagramSocket
import java.net.SocketException

interface SocketFactory {
    @Throws(SocketException::class)
    fun createSocket(): DatagramSocket
}
