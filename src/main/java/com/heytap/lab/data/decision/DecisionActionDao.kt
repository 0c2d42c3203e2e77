/*
 * Declares decision requests on top of ConfigSource, each a suspend call that returns a Result2,
 * and most of them also take a suspend block that runs with a CoroutineScope receiver.
 */
package com.heytap.lab.data.decision

import com.heytap.lab.data.api.Result2
import com.heytap.lab.data.db.entity.DecisionEntity
import com.heytap.lab.data.network.ConfigSource
import com.heytap.lab.decision.bean.DecisionBeanList
import kotlinx.coroutines.CoroutineScope

interface DecisionActionDao : ConfigSource {
    suspend fun runDecisionAction(decision: DecisionEntity, block: suspend CoroutineScope.() -> Unit): Result2<String>

    /**
     * The block receives the DecisionEntity of a successful answer; it is not called when none came.
     */
    suspend fun runDecisionUpdate(decision: DecisionEntity, block: suspend CoroutineScope.(DecisionEntity) -> Unit): Result2<DecisionEntity>

    suspend fun runDecisionListAction(block: suspend CoroutineScope.(DecisionBeanList) -> Unit): Result2<DecisionBeanList>

    /**
     * decisions, trackIds and decisionIds arrive as three separate lists, and nothing in this
     * signature ties their lengths or their order together.
     */
    suspend fun runDecisionBatch(decisions: List<DecisionEntity>, trackIds: List<String>, decisionIds: List<String>,
                                 block: suspend CoroutineScope.() -> Unit): Result2<String>

    /**
     * The only call here without a block, and its Result2 carries a String rather than parsed
     * decisions.
     */
    suspend fun queryDecisionsByIds(decisionIds: List<String>): Result2<String>
}
