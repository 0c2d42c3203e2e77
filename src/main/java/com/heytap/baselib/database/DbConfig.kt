/*
 * Holds the settings for one database: its file name, its schema version, the entity classes that
 * become tables, and whether calls on the main thread should be rejected.
 */
package com.heytap.baselib.database

class DbConfig @JvmOverloads constructor(
        val dbName: String,
        val dbVersion: Int,
        val dbTableClasses: Array<Class<*>>,
        val isMainIoCheck: Boolean = false
)
