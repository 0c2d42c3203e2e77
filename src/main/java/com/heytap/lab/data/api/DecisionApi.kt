/*
 * Retrofit suspend endpoints that keep custom decisions in sync with the server: upload, update,
 * delete, reorder and fetch the full list, each answered in LabResponse.
 */
package com.heytap.lab.data.api

import com.heytap.lab.data.db.entity.DecisionEntity
import com.heytap.lab.decision.bean.DecisionBeanList
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * Upload and sort take bodies that callers must already have serialized to strings, delete sends a
 * string map, and update sends the entity and gets one back.
 */
interface DecisionApi {

    // 创建自定义决策
    @POST("v2/decision/upload")
    suspend fun uploadDecision(
        @Body decisionJson: String
    ): LabResponse<String?>

    // 删除决策
    @POST("v2/decision/delete")
    suspend fun deleteDecision(
        @Body syncDecisionId: Map<String, String>
    ): LabResponse<String?>

    // 排序
    @POST("v2/decision/sorted")
    suspend fun sortDecisions(
        @Body data: String
    ): LabResponse<String?>

    // 拉取决策列表
    @GET("v2/decision/getAll")
    suspend fun getAllDecisions(): LabResponse<DecisionBeanList?>

    // 更新自定义决策
    @POST("v2/decision/update")
    suspend fun updateDecision(
        @Body decision: DecisionEntity
    ): LabResponse<DecisionEntity?>
}
