/*
 * Mutable holder that pairs an optional alias with a level starting at zero.
 */
package com.heytap.baselib.database.schema

class ColumnAlias {
    var alias: String? = null
    var level = 0
}
