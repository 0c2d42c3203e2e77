/*
 * Combines the remote card source and the local database behind one repository. Refresh sends the
 * locally stored card ids to the server. In the response callback it sorts the returned cards,
 * marks and retitles offline ones, tells the sorter which cards to hide, and writes everything
 * back, which the LiveData from observeCards then reflects. Like goes through the server first,
 * while dislike, clear and remove touch only the database.
 */
package com.heytap.lab.data.decision

import androidx.lifecycle.LiveData
import com.heytap.lab.data.api.Result2
import com.heytap.lab.data.db.entity.Card
import com.heytap.lab.data.network.DualSourceHolder
import com.heytap.lab.modules.home.bean.CardRequestBean
import com.heytap.lab.modules.home.bean.CardsList
import com.heytap.lab.modules.home.card.CardSorter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.koin.core.context.GlobalContext

/**
 * 卡片服务仓库
 * 负责提供接口访问网络或本地数据库
 *
 */
class CardRepository(
        remoteDataSource: CardRequestDao,
        localDataSource: CardDao
) : DualSourceHolder<CardRequestDao, CardDao>(remoteDataSource, localDataSource) {

    /**
     * 刷新卡片数据请求
     */
    suspend fun refreshCards(): Result2<CardsList> {
        val ids = localSource.getCardIds()
        val cardRequestBean = withContext(Dispatchers.Default) {
            CardRequestBean(
                    cardIds = ids
            )
        }

        return remoteSource.requestCards(cardRequestBean) { cardsList ->
            val userPrefs = GlobalContext.get().koin.get<UserPrefs>()
            // The flag is only ever set to true here, on the first response with a non-empty card
            // list.
            if (!userPrefs.hasLocalData && cardsList.cardList.isNotEmpty()) {
                userPrefs.hasLocalData = true
            }
            val offlineIds = cardsList.offlineCardInfos.map {
                it.cardId
            }
            val beans = CardSorter.getSorter().sortCards(cardsList.cardList,offlineIds)
            // Offline cards get status -1 before their titles are replaced with the offline info
            // text.
            localSource.setCardsStatus(-1, offlineIds)

            cardsList.offlineCardInfos.forEach {
                localSource.updateCardTitle(it.info, it.cardId)
            }
            // Example: if the sorter hides card B and the server reports card A offline,
            // hideCardIds becomes [B, A] and notifyOffline receives both.
            val hideCardIds = beans.cardsNeedToHide.map {
                it.cardId
            }.toMutableList()
            hideCardIds.addAll(offlineIds)
            CardSorter.getSorter().notifyOffline(hideCardIds)
            // Hidden cards are still stored, followed by the sorted result list.
            localSource.insertCards(beans.cardsNeedToHide)
            localSource.replaceCards(beans.resultList)
        }
    }

    /**
     * 本地数据库启动监听
     */
    fun observeCards(): LiveData<List<Card>> {
        return localSource.observeCards()
    }

    /**
     * 卡片行为请求：点赞
     */
    suspend fun likeCard(cardsInfoItem: Card): Result2<out Any> {
        //点赞
        val requestLike = remoteSource.requestCardAction(cardsInfoItem.cardId, cardsInfoItem.score) {
            // The card's score is stored locally, and this write runs only inside the callback
            // given to requestCardAction.
            localSource.setCardStatus(cardsInfoItem.score, cardsInfoItem.cardId)
        }
        // Returns the server's Result2 as is, whether or not the local write in the callback ran.
        return requestLike
    }

    /**
     * 卡片行为：忽略
     */
    suspend fun dislikeCard(cardsInfoItem: Card) {
        //忽略
        cardsInfoItem.dislike?.let { localSource.updateCardSort(it, cardsInfoItem.cardId) }
    }

    /**
     * 数据库操作：清空
     */
    suspend fun clearCards() = localSource.clearCards()

    /**
     * 数据库操作：览项删除
     */
    suspend fun removeCards(cardIds: List<String>) = localSource.removeCards(cardIds)
}
