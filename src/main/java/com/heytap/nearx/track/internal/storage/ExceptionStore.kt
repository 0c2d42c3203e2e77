package com.heytap.nearx.track.internal.storage

import com.heytap.baselib.database.DatabaseOperations
import com.heytap.baselib.database.DbConfig
import com.heytap.baselib.database.TapDatabase
import com.heytap.baselib.database.query.SqlQuery
import com.heytap.nearx.track.internal.base.context.GlobalConfig

/**
 * Crash events kept in their own database (track_exception) from the crash until they are
 * reported, which may be in a later run.
 */
class ExceptionStore private constructor() {

    private val database by lazy {
        TapDatabase(GlobalConfig.application, DbConfig("track_exception", 1, arrayOf(ExceptionEvent::class.java)))
    }

    fun save(events: List<ExceptionEvent>) {
        if (events.isNotEmpty()) {
            database.insert(events, DatabaseOperations.InsertType.TYPE_INSERT_IGNORE_ON_CONFLICT)
        }
    }

    /**
     * Reads the stored events in batches, oldest first; remove() deletes the batch last read.
     */
    fun batchIterator() = BatchIterator()

    inner class BatchIterator {
        private var batch: List<ExceptionEvent>? = null
        private var nextId = 0L

        fun hasNext(): Boolean {
            batch = database.query(
                SqlQuery(selection = "_id >= ?", selectionArgs = arrayOf(nextId.toString()), orderBy = "_id ASC", limit = BATCH_SIZE.toString()),
                ExceptionEvent::class.java
            )
            return !batch.isNullOrEmpty()
        }

        fun next(): List<ExceptionEvent> = batch.orEmpty().also { nextId = (it.lastOrNull()?._id ?: nextId) + 1 }

        fun remove() {
            batch?.let { database.delete("_id >= ${it.first()._id} AND _id <= ${it.last()._id}", ExceptionEvent::class.java) }
        }
    }

    companion object {
        private const val BATCH_SIZE = 20
        private val store by lazy { ExceptionStore() }

        @JvmStatic
        fun getInstance() = store
    }
}
