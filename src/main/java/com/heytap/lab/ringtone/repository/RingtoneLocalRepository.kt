/*
 * Forwards insert, delete-by-URI and list calls for saved ringtones to the RingtoneLocalDataSource
 * held by its LocalSourceHolder base. getAllRingtones suspends here although the source's version
 * does not.
 */
package com.heytap.lab.ringtone.repository

import com.heytap.lab.data.db.entity.SavedRingtone
import com.heytap.lab.data.network.LocalSourceHolder

class RingtoneLocalRepository(localDataSource: RingtoneLocalDataSource)
    : LocalSourceHolder<RingtoneLocalDataSource>(localDataSource) {

    suspend fun insertRingtone(ringtone: SavedRingtone) {
        localSource.insertRingtone(ringtone)
    }

    suspend fun deleteRingtone(uri: String) {
        localSource.deleteRingtone(uri)
    }

    suspend fun getAllRingtones() : List<SavedRingtone> {
        return localSource.getAllRingtones()
    }
}
