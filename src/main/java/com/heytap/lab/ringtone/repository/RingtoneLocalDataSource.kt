/*
 * Wraps the app database's saved-ringtone DAO to insert, list and delete saved ringtone records by
 * URI, fetching the DAO from the database on each call and forwarding to it.
 */
package com.heytap.lab.ringtone.repository

import com.heytap.lab.data.db.AppDataBase
import com.heytap.lab.data.db.entity.SavedRingtone
import com.heytap.lab.data.network.DecisionRemoteSource

class RingtoneLocalDataSource(private val db: AppDataBase)
    : DecisionRemoteSource {

    suspend fun insertRingtone(ringtone: SavedRingtone) {
        db.savedRingtoneDao().insert(ringtone)
    }

    fun getAllRingtones(): List<SavedRingtone> {
        return db.savedRingtoneDao().getRingtones()
    }

    suspend fun deleteRingtone(uri: String) {
        db.savedRingtoneDao().deleteByUri(uri)
    }
}
