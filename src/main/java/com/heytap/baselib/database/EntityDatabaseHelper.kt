/*
 * Maps entity objects to and from SQLite rows by reflection, with the EntityParser giving each
 * class's table name and its map from field names to column specs. On the write side, insertAll
 * reads every mapped field through ReflectUtils, converts the value with putValue into
 * ContentValues and inserts the row under an ignore or replace conflict policy. On the read side,
 * a SqlQuery is turned into a SupportSQLiteQuery. The cursor is then either filled into new
 * instances through readColumn or copied column by column into ContentValues by its stored type.
 * Insert, update and the query methods log exceptions through Logger and return -1, 0 or null
 * instead of throwing.
 */
package com.heytap.baselib.database

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteQueryBuilder
import com.heytap.baselib.database.schema.parser.EntityParser
import com.heytap.baselib.database.query.SqlQuery
import com.heytap.baselib.identity.Logger
import com.heytap.baselib.identity.ReflectUtils
import java.util.ArrayList

/**
 * Holds no state: each method works only on the parser and database passed in, and none of them
 * begins or ends a transaction.
 */
internal object EntityDatabaseHelper {

    /**
     * Inserts every entity of the list and returns the row ids (-1 where nothing was inserted).
     */
    fun insertAll(
        parser: EntityParser,
        db: SupportSQLiteDatabase,
        entityList: List<*>,
        insertType: DatabaseOperations.InsertType
    ): Array<Long>? {
        //确认是否有效
        if (entityList.isEmpty()) {
            // An empty list gives null, not an empty array.
            return null
        }
        // The class of the first element decides the table and field map for the whole list, so
        // every later entity is read with this class's fields; a null first element gives null.
        val firstEntity = entityList[0] ?: return null
        val classType: Class<*> = firstEntity.javaClass
        val columnSpecMap = parser.getColumnSpecs(classType)
        val tableName = parser.getTableName(classType)
        // Missing column specs or an empty table name stop the call before anything is inserted.
        if (columnSpecMap == null || TextUtils.isEmpty(tableName)) {
            return null
        }
        // Every slot starts at -1, so if a step throws partway, the remaining slots keep -1; with
        // three entities and a throw on the second, the result is [id1, -1, -1].
        val idArray = Array(entityList.size) { -1L }

        try {
            val iterator: Iterator<*> = entityList.iterator()
            var idx = 0
            val fieldSpecs =
                columnSpecMap.entries
            while (iterator.hasNext()) {
                val entity = iterator.next()
                val values = ContentValues()
                for ((fieldName, spec) in fieldSpecs) {
                    val name = spec.name
                    // A null element yields null for every field, so putValue adds no key for it.
                    val value = entity?.let {
                        ReflectUtils.getFieldValueOfClass(
                            classType,
                            fieldName,
                            it
                        )
                    }                    // 获取对象属性值
                    // Keys are the column names from the spec, not the field names, so a field and
                    // its column may differ.
                    putValue(values, name, value)
                }

                // Only these two insert types write an id; any other type leaves -1 in that slot.
                when (insertType) {
                    DatabaseOperations.InsertType.TYPE_INSERT_IGNORE_ON_CONFLICT -> {
                        idArray[idx] =
                            db.insert(tableName, SQLiteDatabase.CONFLICT_IGNORE, values)
                    }
                    DatabaseOperations.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT -> {
                        idArray[idx] =
                            db.insert(tableName, SQLiteDatabase.CONFLICT_REPLACE, values)
                    }
                }
                // Advances once per element, so position i of the result always belongs to element
                // i of the list.
                idx += 1
            }
        } catch (e: Exception) {
            // After a logged failure, the partly filled array is still returned, not null.
            Logger.log(t = e)
        }

        return idArray
    }

    fun update(
        parser: EntityParser,
        db: SupportSQLiteDatabase,
        values: ContentValues,
        classType: Class<*>,
        whereClause: String?
    ): Int {
        val tableName = parser.getTableName(classType)
        if (!TextUtils.isEmpty(tableName)) {
            try {
                // Bind args are null, so any values in whereClause must be written into the string
                // itself; a null whereClause updates every row under SQLite's usual rules.
                return db.update(
                    tableName,
                    SQLiteDatabase.CONFLICT_REPLACE,
                    values,
                    whereClause,
                    null
                )
            } catch (e: Exception) {
                Logger.log(t = e)
            }
        }
        // 0 is returned when the table name is empty or the update fails.
        return 0
    }


    fun delete(
        parser: EntityParser,
        dbClass: Class<*>,
        db: SupportSQLiteDatabase,
        where: String?
    ): Int {
        val tableName: String = parser.getTableName(dbClass)
        if (TextUtils.isEmpty(tableName)) {
            return 0
        }
        // This call is not wrapped in try/catch, so errors reach the caller, unlike in update; a
        // null where deletes every row.
        return db.delete(tableName, where, null)
    }


    fun <T> queryEntities(
        parser: EntityParser?,
        type: Class<T>,
        db: SupportSQLiteDatabase,
        sqlQuery: SqlQuery?
    ): List<T>? {
        if (parser == null) {
            return null
        }
        // A null sqlQuery becomes a default SqlQuery and where is passed as null, so the raw-SQL
        // branch below is never reached from here.
        val query = sqlQuery ?: SqlQuery()
        return queryEntitiesWhere(
            parser,
            type,
            db,
            query,
            null
        )
    }

    private fun <T> queryEntitiesWhere(
        parser: EntityParser,
        cls: Class<T>,
        db: SupportSQLiteDatabase,
        query: SqlQuery?,
        where: String?
    ): List<T>? {
        // A class without column specs gives null before any query runs.
        val columnSpecMap = parser.getColumnSpecs(cls) ?: return null
        var cursor: Cursor? = null
        return try {
            // With no query, where is run as a complete raw SQL statement.
            cursor = if (query == null) {
                db.query(where ?: "")
            } else {
                // Each SqlQuery part is passed to the builder as it stands, except that a null
                // limit becomes an empty string.
                val queryBuilder = SupportSQLiteQueryBuilder.builder(parser.getTableName(cls))
                if (query.isDistinct) {
                    queryBuilder.distinct()
                }
                queryBuilder.columns(query.columns)
                queryBuilder.selection(query.selection, query.selectionArgs)
                queryBuilder.groupBy(query.groupBy)
                queryBuilder.having(query.having)
                queryBuilder.orderBy(query.orderBy)
                queryBuilder.limit(query.limit ?: "")
                db.query(queryBuilder.create())
            }
            // An empty result gives null, not an empty list.
            if (cursor != null && cursor.moveToFirst()) {
                val fieldSpecs =
                    columnSpecMap.entries

                val entityList: MutableList<T> = ArrayList()
                do {
                    val entity = ReflectUtils.newInstance(cls)
                    if (entity != null) {
                        // rows without an _id are skipped
                        val entityId = readColumn(cursor, "_id", Long::class.java)
                            ?: continue
                        // _id is set by that fixed name, separately from the fields in the column
                        // specs.
                        ReflectUtils.setFieldValueOfClass(cls, "_id", entity, entityId)
                        for ((fieldName, spec) in fieldSpecs) {
                            val clzFieldType = spec.type
                            if (clzFieldType != null) {
                                // Here continue skips only this field, so it keeps whatever value
                                // newInstance gave it.
                                val value = readColumn(cursor, spec.name, clzFieldType) ?: continue
                                ReflectUtils.setFieldValueOfClass(cls, fieldName, entity, value)
                            }
                        }
                        entityList.add(entity)
                    }
                } while (cursor.moveToNext())
                // Returning from inside try still runs finally, so the cursor is closed on this
                // path too.
                return entityList
            }
            null
        } catch (e: Exception) {
            Logger.log(t = e)
            null
        } finally {
            // Closes the cursor on every path, including when an exception was caught.
            cursor?.close()
        }
    }


    fun queryValues(
        parser: EntityParser,
        type: Class<*>,
        db: SupportSQLiteDatabase,
        sqlQuery: SqlQuery?
    ): List<ContentValues>? {
        // As in queryEntities, a null query becomes a default SqlQuery, so every row comes from
        // the builder path.
        val query = sqlQuery ?: SqlQuery()
        return queryValuesWhere(
            parser, type, db, query,
            null
        )
    }

    private fun queryValuesWhere(
        parser: EntityParser,
        cls: Class<*>,
        db: SupportSQLiteDatabase,
        query: SqlQuery?,
        where: String?
    ): List<ContentValues>? {
        var cursor: Cursor? = null
        return try {
            cursor = if (query == null) {
                db.query(where ?: "")
            } else {
                val queryBuilder = SupportSQLiteQueryBuilder.builder(parser.getTableName(cls))
                if (query.isDistinct) {
                    queryBuilder.distinct()
                }
                queryBuilder.columns(query.columns)
                queryBuilder.selection(query.selection, query.selectionArgs)
                queryBuilder.groupBy(query.groupBy)
                queryBuilder.having(query.having)
                queryBuilder.orderBy(query.orderBy)
                queryBuilder.limit(query.limit ?: "")
                db.query(queryBuilder.create())
            }
            if (cursor != null && cursor.moveToFirst()) {
                val valuesList: MutableList<ContentValues> = ArrayList()
                do {
                    val values = ContentValues()
                    // Every column of the row is copied under its own name, so the columns chosen
                    // in the SqlQuery decide the keys.
                    val columnCount = cursor.columnCount
                    for (index in 0 until columnCount) {
                        putColumnValue(values, cursor, index)
                    }
                    valuesList.add(values)
                } while (cursor.moveToNext())
                return valuesList
            }
            null
        } catch (e: Exception) {
            Logger.log(t = e)
            null
        } finally {
            cursor?.close()
        }
    }


    /**
     * A column of type FIELD_TYPE_NULL matches no branch, so its key is left out rather than
     * stored as null; an empty column name is skipped as well.
     */
    private fun putColumnValue(values: ContentValues, cursor: Cursor, columnIndex: Int) {
        val columnType = cursor.getType(columnIndex)
        val columnName = cursor.getColumnName(columnIndex)
        if (TextUtils.isEmpty(columnName)) {
            return
        }
        when (columnType) {
            Cursor.FIELD_TYPE_INTEGER -> {
                values.put(columnName, cursor.getLong(columnIndex))
            }
            Cursor.FIELD_TYPE_FLOAT -> {
                values.put(columnName, cursor.getDouble(columnIndex))
            }


            Cursor.FIELD_TYPE_STRING -> {
                values.put(columnName, cursor.getString(columnIndex))
            }
            Cursor.FIELD_TYPE_BLOB -> {
                values.put(columnName, cursor.getBlob(columnIndex))
            }
        }
    }


    /**
     * A null value adds no key, and a type not listed here is dropped without logging. A list is
     * joined with ";", so [1, 2, 3] becomes "1;2;3".
     */
    private fun putValue(
        values: ContentValues,
        key: String,
        value: Any?
    ) {
        if (value == null) {
            return
        }
        try {
            if (value is Long) {
                values.put(key, value)
            } else if (value is Int) {
                values.put(key, value)
            } else if (value is Double) {
                values.put(key, value)
            } else if (value is Float) {
                values.put(key, value)
            } else if (value is String) {
                values.put(key, value)
            } else if (value is Boolean) {
                values.put(key, value)
            } else if (value is ByteArray) {
                values.put(key, value)
            } else if (value is List<*>) {
                // lists are stored as a ";"-separated string
                val stringBuilder = StringBuilder()
                // Counting items lets ";" go only between items, never after the last one; an
                // empty list becomes an empty string.
                var index = 0
                val length: Int = value.size
                for (item in value) {
                    stringBuilder.append(item)
                    index += 1
                    if (index < length) {
                        stringBuilder.append(";")
                    }
                }
                values.put(key, stringBuilder.toString())
            }
        } catch (e: Exception) {
            Logger.log(t = e)
        }
    }


    /**
     * Converts the named column to the field's Java type and returns null for an unknown type or
     * on any exception.
     */
    private fun readColumn(
        cursor: Cursor,
        columnName: String,
        clzFieldType: Class<*>
    ): Any? {
        try {
            // getColumnIndex gives -1 for a missing column; if the getter then throws, the catch
            // below turns that into null.
            val columnIndex = cursor.getColumnIndex(columnName)
            when {
                clzFieldType == Int::class.javaPrimitiveType || clzFieldType == Int::class.java -> {
                    return cursor.getInt(columnIndex)
                }
                clzFieldType == Long::class.javaPrimitiveType || clzFieldType == Long::class.java -> {
                    return cursor.getLong(columnIndex)
                }
                clzFieldType == Double::class.javaPrimitiveType || clzFieldType == Double::class.java -> {
                    return cursor.getDouble(columnIndex)
                }
                clzFieldType == Float::class.javaPrimitiveType || clzFieldType == Float::class.java -> {
                    return cursor.getFloat(columnIndex)
                }
                clzFieldType == String::class.java -> {
                    return cursor.getString(columnIndex)
                }
                clzFieldType == Boolean::class.javaPrimitiveType || clzFieldType == Boolean::class.java -> {
                    // Only a stored 1 reads as true, so 2 or -1 read as false.
                    return cursor.getInt(columnIndex) == 1
                }
                clzFieldType == ByteArray::class.java -> {
                    return cursor.getBlob(columnIndex)
                }
                // Matches only a field declared exactly as List. The string is split on ";" with
                // trailing empty parts dropped, so "a;b;" becomes [a, b]. Items come back as
                // strings even if they were numbers when written, so "1;2;3" becomes ["1", "2",
                // "3"]. A null or empty string falls through to return null.
                clzFieldType == List::class.java -> {
                    val value = cursor.getString(columnIndex)
                    if (!TextUtils.isEmpty(value)) {
                        return listOf(
                            *";".toRegex()
                                .split(value, 0)
                                .dropLastWhile { it.isEmpty() }.toTypedArray()
                        )
                    }
                }
            }
        } catch (e: Exception) {
            Logger.log(t = e)
        }
        return null
    }
}
