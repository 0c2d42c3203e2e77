package com.oplus.nearx.cloudconfig.converter

import com.heytap.nearx.cloudconfig.api.ConfigTraceReporter as Provider
import com.oplus.nearx.cloudconfig.checkupdate.EntityQueryParams

/**
 * Queries a provider with this version's query parameters. Its stores take field conditions by
 * column number, where EntityConverter names the column ("data3" is column 3).
 */
fun <T> Provider<T>.query(queryParams: EntityQueryParams): List<T> = queryEntities(
    com.heytap.nearx.cloudconfig.bean.EntityQueryParams(
        queryParams.queryMap.mapKeys { it.key.removePrefix("data") }.toMutableMap(),
        queryParams.queryLike.mapKeys { it.key.removePrefix("data") }.toMutableMap(),
        queryParams.defaultValue,
        entityType = queryParams.getLastEntityType()
    )
)
