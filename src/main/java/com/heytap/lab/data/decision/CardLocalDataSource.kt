package com.heytap.lab.data.decision

import androidx.lifecycle.LiveData
import com.heytap.lab.data.db.AppDataBase
import com.heytap.lab.data.db.entity.Card

/**
 * 卡片服务数据访问层[CardDao]的本地数据访问方式
 *
 */
class CardLocalDataSource(private val db: AppDataBase) : CardDao {

    /**
     * Every method delegates straight to db.cardDao(); this class adds no caching, validation or
     * ordering of its own.
     */
    override fun observeCards(): LiveData<List<Card>> {
        return db.cardDao().observeAll()
    }

    override suspend fun clearCards() {
        db.cardDao().deleteAll()
    }

    override suspend fun insertCards(cardList: List<Card>) {
        db.cardDao().insertAll(cardList)
    }

    override suspend fun removeCards(cardIds: List<String>) {
        db.cardDao().deleteByIds(cardIds)
    }

    override suspend fun replaceCards(cardInfo: List<Card>) {
        db.cardDao().replaceAll(cardInfo)
    }

    override suspend fun getCardById(cardId: String): Card? {
        return db.cardDao().findById(cardId)
    }

    /**
     * The same status is written to every id in cardIds; the repository passes -1 here for cards
     * the server reports as offline.
     */
    override suspend fun setCardsStatus(status: Int, cardIds: List<String>) {
        db.cardDao().updateStatusByIds(status, cardIds)
    }

    override suspend fun getCardIds(): List<String> {
        return db.cardDao().queryIds()
    }

    override suspend fun setCardStatus(status: Int, cardId: String) {
        db.cardDao().updateStatus(status, cardId)
    }

    /**
     * score is stored as the card's sort value; dislikeCard passes the card's dislike value here.
     */
    override suspend fun updateCardSort(score: Int, cardId: String) {
        db.cardDao().updateSort(score, cardId)
    }

    override suspend fun updateCardTitle(cardTitle: String, cardId: String) {
        db.cardDao().updateTitle(cardTitle, cardId)
    }

}
