/*
 * Adapts a nullable result list into R, given a default and extras.
 */
package com.heytap.nearx.cloudconfig.calladapter

interface ResultConverter {

    fun <T, R> adaptResult(result: List<T>?, defValue: R, extInfo: Map<String, Any>): R

}
