/*
 * Holds the optional clauses of one SQL query as read-only values; every clause defaults to null
 * and the distinct flag defaults to false.
 */
package com.heytap.baselib.database.query

class SqlQuery(
    val isDistinct: Boolean = false,
    val columns: Array<String>? = null,
    val selection: String? = null,
    val selectionArgs: Array<String>? = null,
    val groupBy: String? = null,
    val having: String? = null,
    val orderBy: String? = null,
    val limit: String? = null
)
