package com.heytap.baselib.database

import android.content.ContentValues

/**
 * Entity writes on one database: each entity class is one table (see [schema.parser.EntityParser]).
 */
interface DatabaseOperations {

    enum class InsertType {
        TYPE_INSERT_IGNORE_ON_CONFLICT,
        TYPE_INSERT_REPLACE_ON_CONFLICT
    }

    /**
     * Inserts the entities, all of the first one's class; returns their row ids.
     */
    fun insert(entityList: List<Any>, insertType: InsertType): Array<Long>?

    fun update(cv: ContentValues, whereClause: String?, classType: Class<*>): Int

    fun delete(whereClause: String?, classType: Class<*>): Int
}
