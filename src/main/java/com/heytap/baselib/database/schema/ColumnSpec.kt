/*
 * Mutable column description: empty name, unset type, not nullable, level one.
 */
package com.heytap.baselib.database.schema

class ColumnSpec {

    var name: String = ""
    var type: Class<*>? = null
    var isNullable = false

    var level = 1

}
