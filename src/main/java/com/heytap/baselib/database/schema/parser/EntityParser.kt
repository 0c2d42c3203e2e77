package com.heytap.baselib.database.schema.parser

import com.heytap.baselib.database.schema.ColumnSpec

/**
 * The schema of a database, read from its entity classes.
 */
interface EntityParser {

    fun setTables(tables: Array<Class<*>>)

    /**
     * Statements that create every table.
     */
    fun createSql(): Iterable<String>?

    /**
     * Statements that bring a database of an older version up to date.
     */
    fun upgradeSql(oldVersion: Int): Iterable<String>?

    /**
     * Column of each mapped field, by field name; null for a class with none.
     */
    fun getColumnSpecs(classType: Class<*>): Map<String, ColumnSpec>?

    fun getTableName(classType: Class<*>): String
}
