package com.heytap.lab.decision.bean

import com.heytap.lab.data.db.entity.DecisionEntity

/**
 * The data of the server's decision list answer (v2/decision/getAll).
 */
data class DecisionBeanList(
    val decisionList: List<DecisionEntity>?
)
