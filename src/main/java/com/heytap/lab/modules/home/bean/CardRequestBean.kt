/*
 * Pairs a freshly built RequestCondition by default with card ids.
 */
package com.heytap.lab.modules.home.bean

data class CardRequestBean(
    val condition: RequestCondition = RequestCondition(),
    val cardIds: List<String>
)
