/*
 * Collects query criteria for one config code: exact-match and like-match string maps, a default
 * value and extra info, all backed by concurrent maps by default. It also holds a list of entity
 * types that is read by position.
 */
package com.oplus.nearx.cloudconfig.checkupdate

import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap

data class EntityQueryParams(
    val configCode: String, val queryMap: MutableMap<String, String> = ConcurrentHashMap(),
    val queryLike: MutableMap<String, String> = ConcurrentHashMap(),
    var defaultValue: Any? = null,
    private val extInfo: MutableMap<String, Any> = ConcurrentHashMap(),
    private val entityType: List<Type> = emptyList()
) {
    fun putQueryMap(key: String, value: String) {
        queryMap[key] = value
    }

    fun putQueryLike(key: String, value: String) {
        queryLike[key] = value
    }

    fun putExtInfo(key: String, value: Any) {
        extInfo[key] = value
    }

    /**
     * Throws IndexOutOfBoundsException when fewer than two types were given; getLastEntityType
     * throws NoSuchElementException on an empty list.
     */
    fun getSecondEntityType(): Type {
        return entityType[1]
    }

    fun getLastEntityType(): Type {
        return entityType.last()
    }
}
