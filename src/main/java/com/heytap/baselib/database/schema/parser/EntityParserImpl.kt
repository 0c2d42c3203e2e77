/*
 * Builds SQLite table statements from the entity classes passed to setTables. Each class's column
 * specs are read by reflection once and cached, then turned into one CREATE TABLE IF NOT EXISTS
 * statement per class; upgrades replay the same statements whatever the old version. setTables
 * must come before createSql, which otherwise yields an empty list.
 */
package com.heytap.baselib.database.schema.parser

import com.heytap.baselib.database.annotation.DbField
import com.heytap.baselib.database.schema.ColumnSpec
import java.util.concurrent.ConcurrentHashMap

/**
 * One table per entity class, named after the class; its columns are the class's own fields
 * marked with [DbField], after an "_id" integer key.
 */
class EntityParserImpl : EntityParser {

    private var tables: Array<Class<*>> = emptyArray()
    /**
     * Cache keyed by class; an empty map is stored too, so a class with no annotated fields is not
     * scanned again.
     */
    private val columnSpecs = ConcurrentHashMap<Class<*>, Map<String, ColumnSpec>>()

    override fun setTables(tables: Array<Class<*>>) {
        this.tables = tables
    }

    override fun createSql(): Iterable<String>? = tables.map { createTableSql(it) }

    /**
     * Tables are created where they are missing; tables that exist are kept as they are.
     */
    override fun upgradeSql(oldVersion: Int): Iterable<String>? = createSql()

    override fun getColumnSpecs(classType: Class<*>): Map<String, ColumnSpec>? =
        columnSpecs.getOrPut(classType) {
            val specs = LinkedHashMap<String, ColumnSpec>()
            // Only fields declared on the class itself, not inherited ones; the LinkedHashMap
            // keeps the reflection order, which the JVM does not fix.
            for (field in classType.declaredFields) {
                val dbField = field.getAnnotation(DbField::class.java) ?: continue
                specs[field.name] = ColumnSpec().apply {
                    name = dbField.value.ifEmpty { field.name }
                    type = field.type
                }
            }
            specs
        }.takeIf { it.isNotEmpty() }

    override fun getTableName(classType: Class<*>): String = classType.simpleName

    private fun createTableSql(classType: Class<*>): String {
        // Example: class Note with @DbField("t") title: String and @DbField count: Int, in that
        // field order, gives "CREATE TABLE IF NOT EXISTS Note (_id INTEGER PRIMARY KEY
        // AUTOINCREMENT, t TEXT, count INTEGER)".
        val columns = getColumnSpecs(classType)?.values?.joinToString("") {
            ", ${it.name} ${sqlType(it.type)}"
        } ?: ""
        return "CREATE TABLE IF NOT EXISTS ${getTableName(classType)} (_id INTEGER PRIMARY KEY AUTOINCREMENT$columns)"
    }

    /**
     * Booleans are stored as INTEGER; a null type or any unlisted type, String included, maps to
     * TEXT.
     */
    private fun sqlType(type: Class<*>?): String = when (type) {
        Int::class.javaPrimitiveType, Int::class.javaObjectType,
        Long::class.javaPrimitiveType, Long::class.javaObjectType,
        Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType -> "INTEGER"
        Double::class.javaPrimitiveType, Double::class.javaObjectType,
        Float::class.javaPrimitiveType, Float::class.javaObjectType -> "REAL"
        ByteArray::class.java -> "BLOB"
        else -> "TEXT"
    }
}
