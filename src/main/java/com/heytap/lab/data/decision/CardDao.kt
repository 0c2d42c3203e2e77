/*
 * Extends DecisionRemoteSource with card storage operations by card id, bulk list changes, lookups
 * and a LiveData of all cards; setCardStatus, setCardsStatus and updateCardSort take the value
 * before the id, while updateCardTitle takes the id first.
 */
package com.heytap.lab.data.decision

import androidx.lifecycle.LiveData
import com.heytap.lab.data.db.entity.Card
import com.heytap.lab.data.network.DecisionRemoteSource

interface CardDao : DecisionRemoteSource {
    suspend fun setCardStatus(status: Int, cardId: String)

    suspend fun setCardsStatus(status: Int, cardIds: List<String>)

    suspend fun updateCardTitle(cardId: String, title: String)

    suspend fun updateCardSort(sort: Int, cardId: String)

    suspend fun insertCards(cardList: List<Card>)

    suspend fun clearCards()

    suspend fun removeCards(cardIds: List<String>)

    suspend fun getCardById(cardId: String): Card?

    suspend fun replaceCards(cards: List<Card>)

    suspend fun getCardIds(): List<String>

    fun observeCards(): LiveData<List<Card>>
}
