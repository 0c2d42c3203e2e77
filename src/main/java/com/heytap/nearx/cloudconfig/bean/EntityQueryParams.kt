/*
 * Collects the exact and fuzzy query filters, a fallback value and extra data for looking up
 * entities of entityType.
 */
package com.heytap.nearx.cloudconfig.bean

import java.lang.reflect.Type

data class EntityQueryParams(
        /*
        * 精确查询参数
        * */
        val queryMap: MutableMap<String, String> = mutableMapOf()
        /*
       * 模糊查询参数
       * */
        , val queryLike: MutableMap<String, String> = mutableMapOf(),
        /*
        *默认返回值
        * */
        var defaultValue: Any? = null,
        /*
         * 扩展信息
         * */
        val extInfo: MutableMap<String, Any> = mutableMapOf(),
        /*
       *查询对应的实体类
       * */
        val entityType: Type) {
    /**
     * Each put writes one entry into its map, so a repeated key overwrites the earlier value.
     */
    fun putQuery(key: String, value: String) {
        queryMap[key] = value
    }

    fun putQueryLike(key: String, value: String) {
        queryLike[key] = value
    }

    fun putExtInfo(key: String, value: Any) {
        extInfo[key] = value
    }
}
