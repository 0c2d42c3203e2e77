/*
 * Stores one module's track events and account statistics in a local TapDatabase and routes almost
 * every read and write through one TaskQueue. Each async method enqueues a QueueTask whose body
 * does the work, often inside runInTransaction with an EntityFilter whose matches performs the
 * writes and returns true. The body then invokes the caller's callback and calls notifyFinished.
 * Thrown errors are caught, so callbacks still fire with 0 or null. The expiry cleanups first
 * fetch the current time from NtpHelper and finish the task inside that time callback.
 */
package com.heytap.nearx.track.internal.storage.db

import android.content.ContentValues
import com.heytap.baselib.database.DatabaseOperations
import com.heytap.baselib.database.DbConfig
import com.heytap.baselib.database.EntityFilter
import com.heytap.baselib.database.TapDatabase
import com.heytap.baselib.database.query.SqlQuery
import com.heytap.nearx.track.internal.base.context.GlobalConfig
import com.heytap.nearx.track.internal.ntp.NtpHelper
import com.heytap.nearx.track.internal.task.TaskQueue
import com.heytap.nearx.track.internal.storage.data.EventData
import com.heytap.nearx.track.internal.storage.data.TrackAccountData
import com.heytap.nearx.track.internal.storage.data.TrackCoreAllNetBean
import com.heytap.nearx.track.internal.storage.data.TrackCoreWifiBean
import com.heytap.nearx.track.internal.storage.data.TrackNotCoreBean
import com.heytap.nearx.track.internal.storage.data.TrackRealTimeBean
import com.heytap.nearx.track.internal.storage.db.api.ProcessConfigDbIo

/**
 * Each module gets its own database file named from moduleId, for example moduleId 7 opens
 * "track_db_7". The schema is version 2 and covers the five entity classes listed below.
 */
class TrackDatabaseStore(moduleId: Long) : ProcessConfigDbIo {
    companion object {}
    /**
     * Each task body in this class calls notifyFinished once its work and callback are done.
     */
    private val taskQueue = TaskQueue()
    private val database: TapDatabase =
        TapDatabase(
            GlobalConfig.application,
            DbConfig(
                "track_db_$moduleId",
                2,
                arrayOf(
                    TrackRealTimeBean::class.java,
                    TrackCoreAllNetBean::class.java,
                    TrackCoreWifiBean::class.java,
                    TrackNotCoreBean::class.java,
                    TrackAccountData::class.java
                )
            )
        ).also {
            // Write-ahead logging is turned off right as the database object is built, before any
            // queued task can use it.
            it.openHelper.setWriteAheadLoggingEnabled(false)
        }

    /**
     * Grouping by runtime class lets each entity table receive one insert call with all of its
     * beans. Rows that conflict are skipped by the ignore-on-conflict mode but still counted.
     */
    override fun insertBeans(beanList: List<out EventData>, callBack: ((Int) -> Unit)?) {
        taskQueue.enqueue(object : TaskQueue.QueueTask() {
            override fun run() {
                var insertCount = 0
                try {
                    database.runInTransaction(object : EntityFilter {
                        override fun matches(db: DatabaseOperations): Boolean {
                            // For [RealTime a, NotCore b, RealTime c] this yields {RealTime: [a,
                            // c], NotCore: [b]}, giving two insert calls.
                            groupByClass(beanList).forEach {
                                db.insert(it.value, DatabaseOperations.InsertType.TYPE_INSERT_IGNORE_ON_CONFLICT)
                            }
                            return true
                        }
                    })

                    // The reported count is the input size, not the number of rows actually
                    // written. It is set only when the transaction call returns without throwing.
                    insertCount = beanList.size
                } catch (e: Throwable) {
                } finally {
                    // The callback runs in finally, so the caller always gets an answer, with 0
                    // when anything threw.
                    callBack?.invoke(insertCount)
                    notifyFinished()
                }
            }
        })
    }

    /**
     * Each bean is deleted by its sequence_id from the table of its own class, one delete call per
     * bean.
     */
    override fun deleteBeans(beanList: List<out EventData>, callBack: ((Int) -> Unit)?) {
        taskQueue.enqueue(object : TaskQueue.QueueTask() {
            override fun run() {
                var deleteCount = 0
                try {
                    database.runInTransaction(object : EntityFilter {
                        override fun matches(db: DatabaseOperations): Boolean {
                            beanList.forEach {
                                db.delete("sequence_id='${it.sequenceId}'", it.javaClass)
                            }
                            return true
                        }
                    })

                    // This is the list size, not the number of rows the deletes removed.
                    deleteCount = beanList.size
                } catch (e: Throwable) {
                } finally {
                    callBack?.invoke(deleteCount)
                    notifyFinished()
                }
            }
        })
    }

    /**
     * uploadTryCount is incremented on the caller's own bean objects before the update. Those
     * objects keep the new value even if the transaction then throws.
     */
    override fun updateUploadTryCount(beanList: List<out EventData>, callBack: ((Int) -> Unit)?) {
        taskQueue.enqueue(object : TaskQueue.QueueTask() {
            override fun run() {
                var updateCount = 0
                try {
                    database.runInTransaction(object : EntityFilter {
                        override fun matches(db: DatabaseOperations): Boolean {
                            // One ContentValues is reused and cleared for every bean, so each
                            // update writes only upload_try_count.
                            val values = ContentValues()
                            beanList.forEach {
                                values.clear()
                                it.uploadTryCount++
                                values.put("upload_try_count", it.uploadTryCount)
                                db.update(values, "sequence_id='${it.sequenceId}'", it.javaClass)
                            }
                            return true
                        }
                    })

                    updateCount = beanList.size
                } catch (e: Throwable) {
                } finally {
                    callBack?.invoke(updateCount)
                    notifyFinished()
                }
            }
        })
    }

    /**
     * This query runs on the calling thread, not through the queue. It returns rows with _id >=
     * startId in ascending _id order, at most limit of them. For example, startId 100 and limit 50
     * gives up to 50 rows starting at _id 100.
     */
    fun <T : EventData> queryBeansFromId(
        startId: Long,
        limit: Int,
        clazz: Class<T>
    ): List<T>? {
        return database.query(
            SqlQuery(
                false, null, "_id >= $startId",
                null, null, null, "_id ASC", limit.toString()
            ), clazz
        )
    }

    override fun <T : EventData> queryBeansAsync(
        startId: Long, limit: Int, clazz: Class<T>, callBack: (List<T>?) -> Unit
    ) {
        taskQueue.enqueue(object : TaskQueue.QueueTask() {
            override fun run() {
                var result: List<T>? = null
                try {
                    // On any exception result stays null, and that null is what the callback
                    // receives.
                    result = queryBeansFromId(startId, limit, clazz)
                } catch (e: Throwable) {
                } finally {
                    callBack(result)
                    notifyFinished()
                }
            }
        })
    }

    /**
     * This removes TrackNotCoreBean rows with event_time below now - expired. For example, now
     * 5000 and expired 2000 deletes rows with event_time under 3000. The count stays 0 if the
     * transaction throws.
     */
    fun deleteExpiredNotCoreEvents(expired: Long, now:Long): Int {
        var deleteCount: Int = 0
        try {
            //清除除核心事件外的过期事件
            database.runInTransaction(NotCoreEventCleaner({ deleteCount = it }, now, expired))
        } catch (e: Throwable) {
        }
        return deleteCount
    }

    override fun deleteExpiredNotCoreEventsAsync(day: Long, callBack: ((Int) -> Unit)?) {
        taskQueue.enqueue(object : TaskQueue.QueueTask() {
            override fun run() {
                // The task is marked finished only inside the time callback, after the delete has
                // run and the caller has been told the count.
                NtpHelper.getTimeAsync { now: Long ->
                    callBack?.invoke(deleteExpiredNotCoreEvents(day, now))
                    notifyFinished()
                }
            }
        })
    }

    fun deleteExpiredCoreEvents(expired: Long, now: Long): Int {
        var deleteCount: Int = 0
        try {
            // The count uses += because the core cleaner reports once for each of its three
            // tables. The result is their total.
            database.runInTransaction(CoreEventCleaner({ deleteCount += it }, now, expired))
        } catch (e: Throwable) {
        }
        return deleteCount
    }

    override fun deleteExpiredCoreEventsAsync(day: Long, callBack: ((Int) -> Unit)?) {
        taskQueue.enqueue(object : TaskQueue.QueueTask() {
            override fun run() {
                NtpHelper.getTimeAsync { now: Long ->
                    callBack?.invoke(deleteExpiredCoreEvents(day, now))
                    notifyFinished()
                }
            }
        })
    }

    /**
     * This selects account rows with end_time <= now, oldest first, and uses day as the LIMIT. So
     * day 3 returns at most 3 rows. Those rows are then deleted in a transaction and the same list
     * is returned.
     */
    fun getExpiredAccountData(day: Int, now:Long): List<TrackAccountData>? {
        val list = database.query(
            SqlQuery(
                false, null, "end_time <= $now", null,
                null, null, "end_time ASC", day.toString()
            ), TrackAccountData::class.java
        )

        if (list != null) {
            database.runInTransaction(AccountDataDeleter(list))
        }
        return list
    }

    override fun queryExpiredAccountDataAsync(day: Int, callBack: (List<TrackAccountData>?) -> Unit) {
        taskQueue.enqueue(object : TaskQueue.QueueTask() {
            override fun run() {
                // As with the cleanups, the query and the notifyFinished call wait for the NTP
                // time. The callback gets null if the query or the delete throws.
                NtpHelper.getTimeAsync { now: Long ->
                    var result: List<TrackAccountData>? = null
                    try {
                        result = getExpiredAccountData(day, now)
                    } catch (e: Throwable) {
                    } finally {
                        callBack.invoke(result)
                        notifyFinished()
                    }
                }
            }
        })
    }

    /**
     * This merges the counters of rows that share a start_time, end_time and fail_request_reason.
     * If no such row exists, the record is inserted instead.
     */
    override fun mergeAccountData(trackAccountData: TrackAccountData) {
        taskQueue.enqueue(object : TaskQueue.QueueTask() {
            override fun run() {
                try {
                val whereClause: String =
                    "start_time=${trackAccountData.startTime} AND end_time=${trackAccountData.endTime} AND fail_request_reason='${trackAccountData.failRequestReason.toString().replace("'", "''")}'"
                val list = database.query(
                    SqlQuery(false,
                        null,
                        whereClause,
                        null,
                        null,
                        null,
                        null,
                        null), TrackAccountData::class.java
                )

                if (list.isNullOrEmpty()) {
                    database.insert(listOf(trackAccountData), DatabaseOperations.InsertType.TYPE_INSERT_IGNORE_ON_CONFLICT)
                } else {
                    // The first match supplies the old counts. The update then writes the sums to
                    // every row matching the clause, for example an old postCount 4 plus a new 3
                    // gives 7.
                    val oldAccountData = list[0]
                    val values = ContentValues().apply {
                        put("post_count", trackAccountData.postCount + oldAccountData.postCount)
                        put("success_request_count", trackAccountData.successRequestCount + oldAccountData.successRequestCount)
                        put("fail_request_count", trackAccountData.failRequestCount + oldAccountData.failRequestCount)
                    }

                    database.update(values, whereClause, TrackAccountData::class.java)
                }
                } catch (e: Throwable) {
                } finally {
                    notifyFinished()
                }
            }
        })
    }

    /**
     * Closing is done as a queue task, like the other operations here, rather than directly on the
     * caller's thread.
     */
    fun close() {
        taskQueue.enqueue(object : TaskQueue.QueueTask() {
            override fun run() {
                database.close()
                notifyFinished()
            }
        })
    }

    /**
     * mutableMapOf keeps insertion order, so groups follow the first appearance of each class.
     * Empty input gives an empty map and no insert calls.
     */
    private fun groupByClass(data: List<out EventData>): Map<Class<out EventData>, MutableList<EventData>> {
        val map = mutableMapOf<Class<out EventData>, MutableList<EventData>>()
        data.forEach {
            val clazz = it.javaClass
            if (map.containsKey(clazz)) {
                map[clazz]!!.add(it)
            } else {
                val types = mutableListOf<EventData>()
                types.add(it)
                map[clazz] = types
            }
        }
        return map
    }

    private class CoreEventCleaner(
        private val count: ((Int) -> Unit), private val now: Long,
        private val expired: Long
    ) :
        EntityFilter {
        /**
         * All three core tables use the same cutoff, now - expired. Each table's deleted count is
         * passed to count separately.
         */
        override fun matches(db: DatabaseOperations): Boolean {
            arrayOf<Class<*>>(
                TrackRealTimeBean::class.java,
                TrackCoreAllNetBean::class.java,
                TrackCoreWifiBean::class.java
            ).forEach {
                count(db.delete("event_time<${now - expired}", it))
            }
            return true
        }
    }

    private class NotCoreEventCleaner(
        private val count: ((Int) -> Unit), private val now: Long,
        private val expired: Long
    ): EntityFilter {
        override fun matches(db: DatabaseOperations): Boolean {
            // Only TrackNotCoreBean is cleaned here, and its single count is reported once.
            count(db.delete("event_time<${now - expired}", TrackNotCoreBean::class.java))
            return true
        }
    }

    private class AccountDataDeleter(private val list: List<TrackAccountData>) :
        EntityFilter {
        override fun matches(db: DatabaseOperations): Boolean {
            list.forEach {
                // Rows are matched by start_time and end_time only. So a row sharing both times
                // but with a different fail_request_reason is deleted too.
                db.delete(
                    "start_time=${it.startTime} AND end_time=${it.endTime}",
                    it.javaClass
                )
            }
            return true
        }
    }
}
