package com.heytap.lab.data.decision

import com.heytap.lab.data.api.Result2
import com.heytap.lab.data.network.ConfigSource
import com.heytap.lab.modules.home.bean.CardRequestBean
import com.heytap.lab.modules.home.bean.CardsList
import kotlinx.coroutines.CoroutineScope

interface CardRequestDao : ConfigSource {
    /**
     * The block receives the CardsList of a successful answer; it is not called when none came.
     */
    suspend fun requestCards(cardRequest: CardRequestBean, block: suspend CoroutineScope.(CardsList) -> Unit): Result2<CardsList>

    suspend fun requestCardAction(cardId: String, action: Int, block: suspend CoroutineScope.() -> Unit): Result2<Any>
}
