/*
 * Wraps one ConfigSource, exposed read-only as remoteSource, in an open class.
 */
package com.heytap.lab.data.network

open class RemoteSourceHolder<out T: ConfigSource>(val remoteSource: T)
