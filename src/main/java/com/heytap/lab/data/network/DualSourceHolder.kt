/*
 * Pairs a ConfigSource as remoteSource with a DecisionRemoteSource as localSource.
 */
package com.heytap.lab.data.network

open class DualSourceHolder<out T: ConfigSource, out R: DecisionRemoteSource>(val remoteSource: T, val localSource: R)
