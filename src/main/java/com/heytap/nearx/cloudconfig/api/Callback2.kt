package com.heytap.nearx.cloudconfig.api

/**
 *  执行结果抽象回调
 */
interface Callback2<in Out> {
    /**
     * 成功回调
     *
     * @param value  执行成功的结果
     */
    fun onSuccess(value: Out)

    /**
     * 失败回调
     *
     * @param t 异常信息
     */
    fun onFailure(t: Throwable)

}
