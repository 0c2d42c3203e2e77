/*
 * Generic Room DAO that the concrete DAOs extend to get suspend insert, batch insert, delete and
 * update for their entity.
 */
package com.heytap.lab.data.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Update

@Dao
interface BaseDao<T> {

    /**
     * REPLACE overwrites any existing row with the same primary key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(obj: T)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(list: List<T>)

    @Delete
    suspend fun deleteAll(list: List<T>)

    @Update
    suspend fun updateAll(list: List<T>)
}
