package com.heytap.baselib.database

/**
 * Work run in one transaction on db. Returning true commits it.
 */
interface EntityFilter {

    fun matches(db: DatabaseOperations): Boolean
}
