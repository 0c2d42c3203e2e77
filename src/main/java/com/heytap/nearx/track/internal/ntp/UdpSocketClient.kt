package com.heytap.nearx.track.internal.ntp

import java.net.DatagramSocket
import java.net.SocketException

abstract class UdpSocketClient {

    /**
     * The timeout for the socket in milliseconds.
     * A timeout of zero is interpreted as an infinite timeout.
     */
    var timeout: Int = 0

    /**
     * Socket used for communication while the client is open.
     */
    protected var socket: DatagramSocket? = null

    /**
     * find out if the client is connected
     *
     * @return true if the client is currently open for use
     */
    var isOpen: Boolean = false
        private set
    private var socketFactory: SocketFactory = DEFAULT_SOCKET_FACTORY

    /**
     * Opens the client on the local host on a system-assigned port.
     */
    @Throws(SocketException::class)
    fun open() {
        val s = socketFactory.createSocket()
        this.socket = s
        // Applied only when the socket is opened, so changing timeout later has no effect until
        // the client is reopened.
        s.soTimeout = timeout
        isOpen = true
    }

    /**
     * Closes the client's socket.
     */
    fun close() {
        // Works when the client was never opened or is already closed; the state is reset either
        // way.
        if (socket != null) {
            socket!!.close()
        }
        this.socket = null
        isOpen = false
    }
    companion object {
        private val DEFAULT_SOCKET_FACTORY: SocketFactory = DefaultSocketFactory()
    }
}
