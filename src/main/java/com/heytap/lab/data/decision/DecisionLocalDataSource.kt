/*
 * Fulfils the DecisionDao contract by forwarding each call to the DAO returned by
 * AppDataBase.decisionDao(), adding no caching, validation or state of its own; results and errors
 * come straight from that DAO.
 */
package com.heytap.lab.data.decision

import androidx.lifecycle.LiveData
import com.heytap.lab.data.db.AppDataBase
import com.heytap.lab.data.db.entity.DecisionEntity

class DecisionLocalDataSource(private val db: AppDataBase): DecisionDao {

    override suspend fun insertDecisions(decisions: List<DecisionEntity>) {
        db.decisionDao().insertAll(decisions)
    }

    override suspend fun saveDecision(decision: DecisionEntity) {
        db.decisionDao().insert(decision)
    }

    override suspend fun deleteDecision(decisionId: String) {
        db.decisionDao().deleteById(decisionId)
    }

    override suspend fun updateDecisions(decisionList: List<DecisionEntity>) {
        db.decisionDao().updateAll(decisionList)
    }

    /**
     * Not suspending: it returns a LiveData that callers observe for changes rather than a one-off
     * snapshot.
     */
    override fun observeDecisions(): LiveData<List<DecisionEntity>> {
        return db.decisionDao().observeDecisions()
    }

    /**
     * The nullable return lets callers tell a missing id apart from a found decision.
     */
    override suspend fun getDecisionById(decisionId: String): DecisionEntity? {
        return db.decisionDao().findDecision(decisionId)
    }

    override suspend fun loadAllDecisions(): List<DecisionEntity> {
        return db.decisionDao().getDecisions()
    }

    override suspend fun countDecisions():Int{
        return db.decisionDao().countDecisions()
    }

}
