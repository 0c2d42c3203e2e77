/*
 * Implements CardDao by forwarding each call to the DAO returned by db.cardDao(), keeping no state
 * of its own, so every read and write goes straight to the database.
 */
package com.heytap.lab.data.decision

import androidx.lifecycle.LiveData
import com.heytap.lab.data.db.AppDataBase
import com.heytap.lab.data.db.entity.Card

/**
 * 卡片服务数据访问层[CardDao]的本地数据访问方式
 *
 */
class CardLocalDataSource(private val db: AppDataBase) : CardDao {

    override fun observeCards(): LiveData<List<Card>> {
        return db.cardDao().observeCards()
    }

    override suspend fun clearCards() {
        db.cardDao().clearAll()
    }

    override suspend fun insertCards(cardList: List<Card>) {
        db.cardDao().insertAll(cardList)
    }

    override suspend fun removeCards(cardIds: List<String>) {
        db.cardDao().deleteByIds(cardIds)
    }

    /**
     * Goes through the same insertAll call as insertCards, so both behave alike for rows that
     * already exist.
     */
    override suspend fun replaceCards(cardInfo: List<Card>) {
        db.cardDao().insertAll(cardInfo)
    }

    override suspend fun getCardById(cardId: String): Card? {
        return db.cardDao().findById(cardId)
    }

    /**
     * CardRepository passes -1 here for the ids the server reports as offline.
     */
    override suspend fun setCardsStatus(status: Int, cardIds: List<String>) {
        db.cardDao().updateOptions(status, cardIds)
    }

    override suspend fun getCardIds(): List<String> {
        return db.cardDao().getAllIds()
    }

    /**
     * likeCard passes the card's score here; it is stored in the score column.
     */
    override suspend fun setCardStatus(status: Int, cardId: String) {
        db.cardDao().updateContent(status, cardId)
    }

    /**
     * dislikeCard passes the card's dislike value here; it is stored in the dislike column.
     */
    override suspend fun updateCardSort(score: Int, cardId: String) {
        db.cardDao().updateStatus(score, cardId)
    }

    override suspend fun updateCardTitle(cardTitle: String, cardId: String) {
        // The repository uses this to overwrite the title with the offline info text for cards the
        // server marks offline.
        db.cardDao().updateById(cardTitle, cardId)
    }

}
