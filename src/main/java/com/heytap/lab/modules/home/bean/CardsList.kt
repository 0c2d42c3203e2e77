/*
 * Pairs a list of Card database entities with OfflineCardInfo entries.
 */
package com.heytap.lab.modules.home.bean

import com.heytap.lab.data.db.entity.Card

data class CardsList(
    val cardList: List<Card>,
    val offlineCardInfos: List<OfflineCardInfo>
)
