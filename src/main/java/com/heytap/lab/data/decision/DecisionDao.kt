/*
 * Extends DecisionRemoteSource with local decision storage: single saves, lookup and delete by
 * track id, a count, bulk insert and update, a full load and a LiveData of all decisions.
 */
package com.heytap.lab.data.decision

import androidx.lifecycle.LiveData
import com.heytap.lab.data.db.entity.DecisionEntity
import com.heytap.lab.data.network.DecisionRemoteSource

interface DecisionDao : DecisionRemoteSource {
    suspend fun saveDecision(decisionEntity: DecisionEntity)

    suspend fun getDecisionById(trackId: String): DecisionEntity?

    suspend fun deleteDecision(trackId: String)

    suspend fun countDecisions(): Int

    suspend fun insertDecisions(decisionEntities: List<DecisionEntity>)

    suspend fun updateDecisions(decisionEntities: List<DecisionEntity>)

    suspend fun loadAllDecisions(): List<DecisionEntity>

    fun observeDecisions(): LiveData<List<DecisionEntity>>
}
