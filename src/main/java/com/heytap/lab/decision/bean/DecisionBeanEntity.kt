package com.heytap.lab.decision.bean

/**
 * One decision as the upload request sends it: its id, subject and options only.
 */
data class DecisionBeanEntity(
    val decisionId: String,
    val subject: String?,
    val options: List<String>
)
