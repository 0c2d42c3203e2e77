/*
 * Reads all saved ringtone rows synchronously and deletes one by its ringtone_uri key; inserts
 * come from BaseDao.
 */
package com.heytap.lab.data.db.dao

import androidx.room.Dao
import androidx.room.Query
import com.heytap.lab.data.db.entity.SavedRingtone

@Dao
interface RingtoneDao :BaseDao<SavedRingtone>{

    @Query("SELECT * FROM t_saved_ringtone")
    fun getRingtones(): MutableList<SavedRingtone>

    @Query("DELETE FROM t_saved_ringtone WHERE ringtone_uri = :uri")
    suspend fun deleteByUri(uri: String)

}
