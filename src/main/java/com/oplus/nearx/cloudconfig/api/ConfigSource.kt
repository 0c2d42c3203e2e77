package com.oplus.nearx.cloudconfig.api

/**
 * A config file that ships with the app (the same container as a downloaded one).
 */
interface ConfigSource {

    fun readBytes(): ByteArray
}
