/*
 * Card table access on top of BaseDao: one-shot and observed reads, lookup by id, and updates of
 * the subject, is_chosen, options and source columns keyed by id.
 */
package com.heytap.lab.data.db.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query
import com.heytap.lab.data.db.entity.Card

@Dao
interface CardDao : BaseDao<Card> {

    /**
     * Not suspending, so the query runs synchronously on the calling thread.
     */
    @Query("SELECT * FROM card")
    fun getCards(): MutableList<Card>

    @Query("SELECT * FROM card")
    fun observeCards(): LiveData<List<Card>>

    /**
     * Despite its name, this writes content into the subject column; updateContent is the method
     * that writes source.
     */
    @Query("UPDATE card SET subject = :content WHERE id = :id")
    suspend fun updateById(id: String, content: String)

    @Query("SELECT * FROM card WHERE id = :id")
    suspend fun findById(id: String): Card?

    @Query("SELECT id FROM card WHERE is_chosen = 0")
    suspend fun getAllIds(): List<String>

    @Query("UPDATE card SET is_chosen = :status WHERE id = :id")
    suspend fun updateStatus(id: Int, status: String)

    @Query("DELETE FROM card")
    suspend fun clearAll()

    @Query("DELETE FROM card WHERE id in (:idList)")
    suspend fun deleteByIds(idList: List<String>)

    @Query("UPDATE card SET options = :options WHERE id = :id")
    suspend fun updateOptions(id: Int, options: List<String>)

    @Query("UPDATE card SET source = :content WHERE id = :id")
    suspend fun updateContent(id: Int, content: String)

}
