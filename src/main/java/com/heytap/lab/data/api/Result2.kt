/*
 * Sealed result type where Success holds optional data and Failure holds an exception; toString
 * labels each case.
 */
package com.heytap.lab.data.api

/**
 * 通用返回结果封装
 */
sealed class Result2<out T> {
    data class Success<out T>(val data: T? = null) : Result2<T>()
    data class Failure(val exception: Exception) : Result2<Nothing>()

    override fun toString(): String = when (this) {
        is Success -> "Success[data=$data]"
        is Failure -> "Failure[exception=$exception]"
    }
}
