/*
 * Stands in for event and account storage by storing nothing: every callback is invoked at once on
 * the caller's thread, with 0 for counts or null for query results, and mergeAccountData does
 * nothing.
 */
package com.heytap.nearx.track.internal.storage.db

import com.heytap.nearx.track.internal.storage.data.EventData
import com.heytap.nearx.track.internal.storage.data.TrackAccountData
import com.heytap.nearx.track.internal.storage.db.api.ProcessConfigDbIo

/**
 *Desc:  空实现，不做任何存储，回调直接返回空结果
 *
 */
class EmptyTrackDataDbIO : ProcessConfigDbIo {
    override fun insertBeans(beanList: List<out EventData>, callback: ((Int) -> Unit)?) {
        callback?.invoke(0)
    }

    override fun deleteBeans(beanList: List<out EventData>, callback: ((Int) -> Unit)?) {
        callback?.invoke(0)
    }

    override fun updateUploadTryCount(beanList: List<out EventData>, callback: ((Int) -> Unit)?) {
        callback?.invoke(0)
    }

    override fun <T : EventData> queryBeansAsync(
        startId: Long,
        limit: Int,
        clazz: Class<T>,
        callBack: (List<T>?) -> Unit
    ) {
        // Passes null, not an empty list, so callers see the same result as a failed query.
        callBack.invoke(null)
    }

    override fun deleteExpiredNotCoreEventsAsync(day: Long, callback: ((Int) -> Unit)?) {
        callback?.invoke(0)

    }

    override fun deleteExpiredCoreEventsAsync(day: Long, callback: ((Int) -> Unit)?) {
        callback?.invoke(0)
    }

    override fun queryExpiredAccountDataAsync(day: Int, callBack: (List<TrackAccountData>?) -> Unit) {
        callBack.invoke(null)
    }

    override fun mergeAccountData(trackAccountData: TrackAccountData) {
        // 空实现，不保存数据
    }

    companion object {
        /**
         * One shared instance, created on first access.
         */
        val instance by lazy {
            EmptyTrackDataDbIO()
        }
    }
}
