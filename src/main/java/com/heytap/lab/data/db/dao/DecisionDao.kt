/*
 * Room access to decision_entity: an observed list ordered by position, an unordered snapshot, a
 * row count, and delete and lookup by decision_id.
 */
package com.heytap.lab.data.db.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query
import com.heytap.lab.data.db.entity.DecisionEntity

@Dao
interface DecisionDao :BaseDao<DecisionEntity>{

    /**
     * Rows come out by descending position, and the LiveData re-emits whenever decision_entity
     * changes; getDecisions returns rows in no set order.
     */
    @Query("SELECT * FROM decision_entity ORDER BY position desc")
    fun observeDecisions(): LiveData<List<DecisionEntity>>

    @Query("SELECT * FROM decision_entity")
    suspend fun getDecisions(): MutableList<DecisionEntity>

    @Query("SELECT COUNT(*) FROM decision_entity")
    suspend fun countDecisions(): Int

    @Query("DELETE FROM decision_entity")
    suspend fun clearDecisions()

    @Query("DELETE FROM decision_entity WHERE decision_id = :decisionId")
    suspend fun deleteById(decisionId: String)

    @Query("SELECT * FROM decision_entity WHERE decision_id = :decisionId")
    suspend fun findDecision(decisionId: String):DecisionEntity?
}
