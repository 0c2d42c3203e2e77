/*
 * Status codes that the client and server share, each paired with a private message; fromCode maps
 * a raw integer back to an entry.
 */
package com.heytap.lab.data.api

enum class ResultCode(
    val code : Int,
    private val message : String
) {
    SUCCESS(200, "success"),
    TOKEN_EXPIRED(201, "token is expired"),
    TOKEN_EMPTY(202, "token is empty"),
    OPEN_ID_EMPTY(203, "openid is empty"),
    PACKAGE_EMPTY(204, "app Package name is empty"),
    PARAMS_ERROR(205, "parameter is error"),
    DECISION_ID_NOT_EXIST(206, "decision id is not exist"),
    TIMESTAMP_EMPTY(401, "timestamp is empty"),
    TIMESTAMP_EXPIRED(402, "timestamp is expired"),
    SIGANTURE_ERROR(403,"signature is error"),
    SERVER_INTERAL_ERROR(500, "server internal error"),
    ERROR(1000, "error"),
    TIME_OUT_ERROR(1001, "request is timeout");

    companion object {
        /**
         * Only four codes are recognized: 200, 201, 402 and 1001. Any other code maps to ERROR,
         * including codes declared here such as 202 or 500. For example, fromCode(402) gives
         * TIMESTAMP_EXPIRED, and fromCode(403) gives ERROR.
         */
        fun fromCode(code: Int) : ResultCode {
            return when (code) {
                SUCCESS.code -> SUCCESS
                TOKEN_EXPIRED.code -> TOKEN_EXPIRED
                TIMESTAMP_EXPIRED.code -> TIMESTAMP_EXPIRED
                TIME_OUT_ERROR.code -> TIME_OUT_ERROR
                else -> ERROR
            }
        }
    }
}
