/*
 * Shapes a raw query result into the caller's return type. The result is the whole list when the
 * second entity type is List, and otherwise its first element or null.
 */
package com.oplus.nearx.cloudconfig.converter

import com.oplus.nearx.cloudconfig.checkupdate.EntityQueryParams as QueryParams

interface ResultAdapter {

    fun <ResultT, ReturnT> adapt(queryParams: QueryParams, result: List<ResultT>?): ReturnT

    companion object {
        /**
         * Falls back to the query's default value when the result is null or empty.
         */
        val defaultAdapter: ResultAdapter = object : ResultAdapter {
            override fun <ResultT, ReturnT> adapt(
                queryParams: QueryParams,
                result: List<ResultT>?
            ): ReturnT {
                var dataList = result
                if (dataList.isNullOrEmpty()) {
                    // A default value of "x" becomes ["x"], a List default is used as it is, and a
                    // null default stays null.
                    dataList = toList(queryParams.defaultValue) as List<ResultT>?
                }
                // For the result [a, b]: with a List second type it returns [a, b], and with any
                // other type it returns a. An empty list with no default returns null.
                return if (queryParams.getSecondEntityType() == List::class.java) {
                    dataList as ReturnT
                } else {
                    if (dataList.isNullOrEmpty()) {
                        null
                    } else {
                        dataList[0]
                    }
                } as ReturnT
            }

            private fun toList(any: Any?): List<*>? {
                return when {
                    any == null -> {
                        null
                    }
                    any is List<*> -> {
                        any
                    }
                    else -> {
                        listOf(any)
                    }
                }
            }

        }
    }

}
