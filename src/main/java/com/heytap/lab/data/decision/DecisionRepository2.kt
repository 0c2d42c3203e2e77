/*
 * Keeps decision records in step between a remote action source and a local store, both held
 * through DualSourceHolder. Remote calls pass a callback that receives the returned data and
 * writes it locally. Fetched lists are merged with local rows by decisionId before being saved.
 * Local helpers assign positions from the current row count and mark rows with source values 1 or
 * -1. Reads, including a LiveData view, go straight to the local store.
 */
package com.heytap.lab.data.decision

import androidx.lifecycle.LiveData
import com.heytap.lab.data.api.Result2
import com.heytap.lab.data.db.entity.DecisionEntity
import com.heytap.lab.data.network.DualSourceHolder
import com.heytap.lab.decision.bean.DecisionBeanList

class DecisionRepository2(
    remoteDataSource: DecisionActionDao,
    localDataSource: DecisionDao
) : DualSourceHolder<DecisionActionDao, DecisionDao>(
    remoteDataSource,
    localDataSource
) {

    // --------------------------------------------------
    // Remote actions
    // --------------------------------------------------

    /**
     * Fetch decision list from remote data source with a list-handling callback.
     */
    suspend fun fetchDecisions(): Result2<DecisionBeanList> {
        // The lambda receives the fetched list, and a null decisionList is treated as empty, so
        // nothing is merged.
        return remoteSource.runDecisionListAction { decisionList: DecisionBeanList ->
            // Persist/merge returned list into local storage
             mergeDecisions(decisionList.decisionList ?: emptyList() )
        }
    }

    private suspend fun mergeDecisions(decisionList: List<DecisionEntity>) {
        // An empty remote list returns early, leaving local rows and their positions untouched.
        if(decisionList.isEmpty())
            return
        val mergedDecisionList = mutableListOf<DecisionEntity>()
        // merge user local decision and remote decision
        val localDecisionList = localSource.loadAllDecisions()
        // The map is used only for membership checks, and local rows keep their order at the front
        // of the merged list.
        val localDecisionMap = localDecisionList.associateBy { it.decisionId }
        mergedDecisionList.addAll(localDecisionList)
        decisionList.forEach { remoteDecision ->
            if (!localDecisionMap.containsKey(remoteDecision.decisionId)) {
                // Remote rows whose id is not stored locally get source 1 and are appended after
                // all local rows.
                remoteDecision.source = 1
                mergedDecisionList.add(remoteDecision)
            }
            else if (localDecisionMap.containsKey(remoteDecision.decisionId)) {
                // A matching local row keeps its own fields except subject and options, which take
                // the remote values.
                mergedDecisionList.find {
                    it.decisionId == remoteDecision.decisionId
                } ?. let {
                    it.subject = remoteDecision.subject
                    it.options = remoteDecision.options
                }
            }
        }
        // Positions count down to zero, so with 3 merged rows, indices 0, 1 and 2 get positions 2,
        // 1 and 0.
        mergedDecisionList.forEachIndexed{ index, item ->
            item.position = mergedDecisionList.size - index - 1
        }
        // The whole merged list is written back, including local rows that did not change.
        localSource.insertDecisions(mergedDecisionList)
    }

    // --------------------------------------------------
    // Local reads
    // --------------------------------------------------

    val decisions: LiveData<List<DecisionEntity>>
        get() = localSource.observeDecisions()

    suspend fun getDecisionById(id: String): DecisionEntity? {
        return localSource.getDecisionById(id)
    }

    // --------------------------------------------------
    // Writes
    // --------------------------------------------------

    suspend fun saveDecision(entity: DecisionEntity): Result2<DecisionEntity> {
        // The callback stores the entity it receives after resolvePosition sets its position and
        // source.
        return remoteSource.runDecisionUpdate(entity) { decisionEntity ->
            localSource.saveDecision(resolvePosition(decisionEntity))
        }
    }

    suspend fun submitDecision(decision: DecisionEntity): Result2<DecisionEntity> {
        return remoteSource.runDecisionUpdate(decision) { decisionEntity ->
            val decisions = arrayListOf<DecisionEntity>()
            // A type-0 row with a non-blank id is marked -1 and saved in the same insert as the
            // received entity.
            if (decision.decisionId.isNotBlank() && decision.type == 0) {
                decision.source = -1
                decisions.add(decision)
            }
            decisions.add(resolvePosition(decisionEntity))
            localSource.insertDecisions(decisions)
        }
    }

    suspend fun addDecisionEntry(decision: DecisionEntity, decisionId: String = System.nanoTime().toString()) {
        val decisions = arrayListOf<DecisionEntity>()
        // The original row is marked -1, and a copy with the new id and source 1 is added at the
        // next position. Any other entry is positioned as is and keeps its id.
        if (decision.decisionId.isNotBlank() && decision.type == 0) {
            decision.source = -1
            decisions.add(decision)
            decisions.add(resolvePosition(decision.copy(decisionId = decisionId, source = 1)))
        }
        else {
            decisions.add(resolvePosition(decision))
        }
        localSource.insertDecisions(decisions)
    }

    /**
     * This mutates and returns the same instance. With 4 stored rows, the position becomes 5.
     */
    private suspend fun resolvePosition(decisionEntity: DecisionEntity): DecisionEntity {
        val position = localSource.countDecisions() + 1
        decisionEntity.position = position
        decisionEntity.source = 1
        return decisionEntity
    }

    suspend fun createDecision(decisionEntity: DecisionEntity) {
        // Any existing id is overwritten with the current nanoTime string.
        decisionEntity.decisionId = System.nanoTime().toString()
        resolvePosition(decisionEntity)
        localSource.saveDecision(decisionEntity)
    }

    suspend fun deleteDecision(decision: DecisionEntity): Result2<String?> {
        return remoteSource.runDecisionAction(decision) {
            localSource.deleteDecision(decision.decisionId)
        }
    }

    suspend fun discardDecision(decisionEntity: DecisionEntity) {
        // The row stays stored with source -1 instead of being deleted.
        decisionEntity.source = -1
        localSource.saveDecision(decisionEntity)
    }

    suspend fun reorderDecisions(
        updatedDecisions: List<DecisionEntity>,
        syncToServer: Boolean
    ) {
        val params = arrayListOf<String>()
        for ((index, decision) in updatedDecisions.withIndex()) {
            // Positions count down from the list size, so 3 rows get 3, 2 and 1, unlike
            // mergeDecisions, which ends at 0.
            decision.position = updatedDecisions.size - index
            params.add(decision.decisionId)
        }
        localSource.updateDecisions(updatedDecisions)
        if (syncToServer) {
            // Only the ids are sent, in the new order, and the returned value is not used.
            remoteSource.queryDecisionsByIds(params)
        }
    }

    suspend fun uploadDecisions(uploadDecisionDoMap: List<DecisionEntity>, addFileList: List<String>, removeFileList: List<String>): Result2<String?> {
        // The callback is empty, so nothing is written locally after the batch.
        return remoteSource.runDecisionBatch(uploadDecisionDoMap, addFileList, removeFileList) {

        }
    }

    suspend fun loadDecisions():List<DecisionEntity> {
            return localSource.loadAllDecisions()
    }

}
