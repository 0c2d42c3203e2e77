package com.heytap.lab.data.api

/**
 * 通用返回数据
 * @param data payload object
 * @param code status code
 */
data class LabResponse<T>(
    val code: Int,
    val userKey: String?,
    val message: String?,
    val data: T?,
)
