/*
 * Retrofit service for the home card feed: a suspend call that loads the card list and another
 * that posts a like, both answered in LabResponse.
 */
package com.heytap.lab.data.api

import com.heytap.lab.modules.home.bean.CardRequestBean
import com.heytap.lab.modules.home.bean.CardsList
import com.heytap.lab.modules.home.bean.LikeRequestBean
import retrofit2.http.Body
import retrofit2.http.POST

interface CardApi {
    @POST("/v21/card") // 首页卡片
    suspend fun loadCards(@Body body : CardRequestBean): LabResponse<CardsList?>


    @POST("v2/card/value") // 点赞
    suspend fun likeCard(
        @Body body: LikeRequestBean
    ): LabResponse<*>
}
