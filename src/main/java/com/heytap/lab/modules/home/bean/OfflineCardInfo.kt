/*
 * Mutable pair of a card id and a free-form info string.
 */
package com.heytap.lab.modules.home.bean

data class OfflineCardInfo(
    var cardId: String,
    var info: String
)
