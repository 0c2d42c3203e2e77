/*
 * Central singleton that chooses how tracking databases are reached. The main process uses them
 * directly, other processes go through a cross-process proxy, and empty implementations are used
 * while the user is locked. Lock state is checked on each call, but the process choice is fixed
 * once, at lazy initialization. Per-key handles are cached in two concurrent maps; in the main
 * process, mainDbMap holds the same TrackDatabaseStore objects that processDbMap holds.
 */
package com.heytap.nearx.track.internal.storage

import com.heytap.nearx.track.internal.device.ProcessUtil
import com.heytap.nearx.track.internal.storage.db.DirectTrackDataDbIO
import com.heytap.nearx.track.internal.storage.db.EmptyTrackConfigDbIo
import com.heytap.nearx.track.internal.storage.db.ProcessTrackDataDbIO
import com.heytap.nearx.track.internal.storage.db.EmptyTrackDataDbIO
import com.heytap.nearx.track.internal.storage.db.TrackDataDbProcessIOProxy
import com.heytap.nearx.track.internal.storage.db.TrackDatabaseStore
import com.heytap.nearx.track.internal.storage.db.api.ConfigDbIo
import com.heytap.nearx.track.internal.storage.db.api.ProcessConfigDbIo
import com.heytap.nearx.track.internal.util.isUserUnlocked
import java.util.concurrent.ConcurrentHashMap

internal class TrackDbManager private constructor() {

    companion object {
        val instance: TrackDbManager by lazy { TrackDbManager() }
    }

    private val trackConfigMainDb: DirectTrackDataDbIO by lazy {
        DirectTrackDataDbIO()
    }
    private val trackConfigProcessDb: ProcessTrackDataDbIO by lazy {
        ProcessTrackDataDbIO()
    }

    // 主进程直接访问数据库，其他进程走跨进程实现
    private val trackConfigDb: ConfigDbIo by lazy {
        if (ProcessUtil.isMainProcess)
            trackConfigMainDb
        else
            trackConfigProcessDb
    }

    /**
     * Concrete stores per key, filled by getOrCreateProcessDb.
     */
    private val processDbMap: ConcurrentHashMap<Long, TrackDatabaseStore> = ConcurrentHashMap(2)

    /**
     * Per-key handles returned to callers: a TrackDatabaseStore in the main process, a
     * TrackDataDbProcessIOProxy in others.
     */
    private val mainDbMap: ConcurrentHashMap<Long, ProcessConfigDbIo> = ConcurrentHashMap()

    /**
     * 解锁返回配置库，非解锁返回空实现
     */
    fun getConfigDb(): ConfigDbIo {
        return if (isUserUnlocked())
            trackConfigDb
        else
            EmptyTrackConfigDbIo.instance
    }

    /**
     * Returns the direct database even outside the main process and whatever the lock state.
     */
    fun getMainConfigDb(): DirectTrackDataDbIO {
        return trackConfigMainDb
    }

    fun getConfigDbByKey(key: Long): ProcessConfigDbIo {
        return if (isUserUnlocked())
            // Lock-free fast path for a cached key; a miss falls through to the synchronized
            // creator.
            mainDbMap[key] ?: createConfigDb(key)
        else
            EmptyTrackDataDbIO.instance
    }

    @Synchronized
    private fun createConfigDb(key: Long): ProcessConfigDbIo {
        // Re-checking under the lock stops two threads that both missed from building two handles
        // for one key.
        if (mainDbMap[key] == null) {
            mainDbMap.putIfAbsent(
                    key,
                    if (ProcessUtil.isMainProcess)
                        getOrCreateProcessDb(key)
                    else TrackDataDbProcessIOProxy(key))
        }
        // Non-null because the entry was just added or was already present, and nothing here
        // removes entries.
        return mainDbMap[key]!!
    }

    /**
     * Returns the cached store for the key, or creates one and caches it.
     */
    fun getOrCreateProcessDb(key: Long): TrackDatabaseStore {
        return processDbMap[key] ?: TrackDatabaseStore(key).apply {
            processDbMap[key] = this
        }
    }


}
