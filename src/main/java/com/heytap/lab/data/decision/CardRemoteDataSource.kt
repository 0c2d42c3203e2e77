/*
 * Fetches cards and sends like actions to the server through CardApi, wrapping each call in
 * fetchWithNetworkCheck and executeResponse from RemoteDataSourceImpl. Each caller's callback is
 * handed to executeResponse, which decides when it runs with the response.
 */
package com.heytap.lab.data.decision

import com.heytap.lab.data.api.CardApi
import com.heytap.lab.data.api.Result2
import com.heytap.lab.data.network.RemoteDataSourceImpl
import com.heytap.lab.modules.home.bean.CardRequestBean
import com.heytap.lab.modules.home.bean.CardsList
import com.heytap.lab.modules.home.bean.LikeRequestBean
import kotlinx.coroutines.CoroutineScope

/**
 * 与卡片服务[CardRequestDao]的远端数据访问方式
 *
 */
class CardRemoteDataSource(private val service: CardApi)
    : RemoteDataSourceImpl()
    , CardRequestDao {

    override suspend fun requestCards(
            cardRequestBean: CardRequestBean,
            onCards: suspend CoroutineScope.(CardsList) -> Unit
    ): Result2<CardsList> {
        return fetchWithNetworkCheck({
            // onCards is passed as onData, so the repository's storing logic receives the parsed
            // CardsList.
            executeResponse(service.loadCards(
                    body = cardRequestBean
            ), onData = onCards)
        }, "")
    }

    override suspend fun requestCardAction(
            cardId: String,
            score: Int,
            onAction: suspend CoroutineScope.() -> Unit
    ): Result2<Any> {
        return fetchWithNetworkCheck({
            // The score and card id are packed into a LikeRequestBean, and onAction receives no
            // data.
            executeResponse(service.likeCard(LikeRequestBean(score, cardId)), onAction)
        }, "")
    }

}
