package com.heytap.nearx.cloudconfig.sync.local

import java.util.concurrent.CopyOnWriteArraySet

/**
 * Configs that the server called unknown (version -2): asking for them again until the process
 * restarts is of no use.
 */
class NetworkGate private constructor() {
    private val useless = CopyOnWriteArraySet<String>()

    fun markUseless(configId: String) {
        useless.add(configId)
    }

    fun isUseless(configId: String): Boolean = configId in useless

    companion object {
        val instance = NetworkGate()
    }
}
