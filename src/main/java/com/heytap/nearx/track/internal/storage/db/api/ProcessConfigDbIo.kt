package com.heytap.nearx.track.internal.storage.db.api

import com.heytap.nearx.track.internal.storage.data.EventData
import com.heytap.nearx.track.internal.storage.data.TrackAccountData

/**
 * One module's event store (track_db_<moduleId>): events of every data level and the upload
 * statistics. Results arrive through the callbacks.
 */
interface ProcessConfigDbIo {

    fun insertBeans(beanList: List<out EventData>, callBack: ((Int) -> Unit)?)

    fun deleteBeans(beanList: List<out EventData>, callBack: ((Int) -> Unit)?)

    /**
     * Adds one to the upload try count of each bean.
     */
    fun updateUploadTryCount(beanList: List<out EventData>, callBack: ((Int) -> Unit)?)

    /**
     * At most limit beans of the class from id startId on, by ascending id.
     */
    fun <T : EventData> queryBeansAsync(startId: Long, limit: Int, clazz: Class<T>, callBack: (List<T>?) -> Unit)

    fun deleteExpiredNotCoreEventsAsync(day: Long, callBack: ((Int) -> Unit)?)

    fun deleteExpiredCoreEventsAsync(day: Long, callBack: ((Int) -> Unit)?)

    /**
     * Takes (reads and deletes) up to day account records whose window has ended.
     */
    fun queryExpiredAccountDataAsync(day: Int, callBack: (List<TrackAccountData>?) -> Unit)

    /**
     * Adds the record's counts to the stored record of the same window and reason.
     */
    fun mergeAccountData(trackAccountData: TrackAccountData)
}
