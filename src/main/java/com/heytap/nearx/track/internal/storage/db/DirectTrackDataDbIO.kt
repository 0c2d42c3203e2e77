/*
 * Stores module configs and module ID records in a local TapDatabase, running every read and write
 * as a task on one private TaskQueue and reporting back through optional callbacks. The database
 * is built lazily on first access, which happens inside a queued task. Each write first queries
 * for a row with the same module_id, then either updates selected columns or inserts a new row.
 * Module IDs are also cached in memory: queryModuleIds fills the cache on its first successful
 * call, and insertOrUpdateModuleIdData adds to it only once it exists.
 */
package com.heytap.nearx.track.internal.storage.db

import android.content.ContentValues
import com.heytap.baselib.database.DbConfig
import com.heytap.baselib.database.TapDatabase
import com.heytap.baselib.database.DatabaseOperations.InsertType
import com.heytap.baselib.database.query.SqlQuery
import com.heytap.nearx.track.internal.base.context.GlobalConfig
import com.heytap.nearx.track.internal.ntp.NtpHelper
import com.heytap.nearx.track.internal.task.TaskQueue
import com.heytap.nearx.track.internal.storage.data.ModuleConfig
import com.heytap.nearx.track.internal.storage.data.ModuleIdData
import com.heytap.nearx.track.internal.storage.db.api.ConfigDbIo

/**
 *Desc: 进程内的读写操作类
 *
 */
class DirectTrackDataDbIO : ConfigDbIo {

    // 已记录的模块ID缓存
    private var moduleIdSet: HashSet<Long>? = null

    private val taskExecutor: TaskQueue = TaskQueue()

    /**
     * Opens the database "track_db_common" at version 1 with ModuleConfig and ModuleIdData as its
     * tables; nothing is opened until tapDatabase is first read.
     */
    private val tapDatabaseLazy: Lazy<TapDatabase> = lazy {
        TapDatabase(
            GlobalConfig.application,
            DbConfig(
                "track_db_common",
                1,
                arrayOf(
                    ModuleConfig::class.java,
                    ModuleIdData::class.java
                )
            )
        )
    }

    private val tapDatabase: TapDatabase
        get() = tapDatabaseLazy.value

    override fun insertOrUpdateModuleConfig(config: ModuleConfig, callback: (() -> Unit)?) {
        taskExecutor.enqueue(object : TaskQueue.QueueTask() {
            override fun run() {

                val queryResult = tapDatabase.query(
                    SqlQuery(
                        selection = "module_id=${config.moduleId}"
                    ),
                    ModuleConfig::class.java
                )

                // When the query returns a non-null result, only url, head_property,
                // event_property and channel are overwritten, and the other columns of the stored
                // row keep their values.
                if (queryResult != null) {
                    ContentValues().apply {
                        put("url", config.url)
                        put("head_property", config.headProperty)
                        put("event_property", config.eventProperty)
                        put("channel", config.channel)
                    }.also {
                        tapDatabase.update(it, "module_id=${config.moduleId}", config::class.java)
                    }
                } else {
                    // A conflicting row is ignored rather than replaced.
                    tapDatabase.insert(
                        listOf(config),
                        InsertType.TYPE_INSERT_IGNORE_ON_CONFLICT
                    )

                }
                // The callback runs inside the queued task, before that task is marked finished.
                callback?.invoke()
                notifyFinished()
            }
        })
    }

    override fun queryModuleConfig(moduleId: Long, callback: ((ModuleConfig?) -> Unit)?) {
        taskExecutor.enqueue(object : TaskQueue.QueueTask() {
            override fun run() {
                // Passes the first matching row, or null when the query returns null or an empty
                // list.
                callback?.invoke(
                    tapDatabase.query(
                        SqlQuery(
                            selection = "module_id='$moduleId'"
                        ),
                        ModuleConfig::class.java
                    )?.takeIf { !it.isEmpty() }?.get(0)
                )
                notifyFinished()
            }
        })
    }

    override fun insertOrUpdateModuleIdData(idData: ModuleIdData, callback: (() -> Unit)?) {
        taskExecutor.enqueue(object : TaskQueue.QueueTask() {
            override fun run() {
                // The task is not marked finished until NtpHelper delivers the network time,
                // because the query, the write and notifyFinished all run inside that time
                // callback.
                NtpHelper.getTimeAsync { networkTime ->

                    val queryResult = tapDatabase.query(
                        SqlQuery(
                            selection = "module_id=${idData.moduleId}"
                        ),
                        ModuleIdData::class.java
                    )
                    if (queryResult != null) {
                        val contentValues = ContentValues()
                        contentValues.put("update_time", networkTime)
                        tapDatabase.update(
                            contentValues,
                            "module_id=${idData.moduleId}",
                            idData::class.java
                        )
                    } else {
                        // A new row gets the network time as both createTime and updateTime, while
                        // an existing row only has update_time refreshed in the branch above.
                        idData.createTime = networkTime
                        idData.updateTime = idData.createTime
                        tapDatabase.insert(
                            listOf(idData),
                            InsertType.TYPE_INSERT_IGNORE_ON_CONFLICT
                        )
                    }
                    // Has no effect until queryModuleIds has loaded the cache.
                    moduleIdSet?.add(idData.moduleId)
                    callback?.invoke()
                    notifyFinished()
                }
            }
        })
    }

    override fun queryModuleIds(callBack: (Set<Long>?) -> Unit) {
        // A loaded cache answers at once on the caller's thread and passes the live set itself;
        // otherwise the table is read on the queue.
        if (moduleIdSet != null) {
            callBack.invoke(moduleIdSet!!)
        } else {
            taskExecutor.enqueue(object : TaskQueue.QueueTask() {
                override fun run() {
                    callBack.invoke(
                        tapDatabase.query(
                            SqlQuery(),
                            ModuleIdData::class.java
                        )?.map {
                            return@map it.moduleId
                        }?.toSet()?.apply {
                            // The IDs are copied into a HashSet so that later inserts can add to
                            // the cache; if the query returns null, the cache stays null and the
                            // callback gets null, so the next call queries again.
                            moduleIdSet = HashSet(this)
                        }
                    )
                    notifyFinished()
                }
            })
        }

    }

    companion object
}
