/*
 * Ranks tracked data by importance with an integer code; fromValue maps unknown codes, e.g. 7, to
 * CORE_DATA.
 */
package com.heytap.nearx.track.internal.cloudctrl

enum class DataLevel(private val level: Int) {
    /**
     * 实时性数据
     */
    REALTIME_DATA(0),

    /**
     * 核心数据
     */
    CORE_DATA(1),

    /**
     * 次核心数据
     */
    SUB_CORE_DATA(2),

    /**
     * 非核心数据
     */
    NO_CORE_DATA(3);

    fun value() = level

    companion object {
        fun fromValue(i: Int) = values().firstOrNull { it.level == i } ?: CORE_DATA
    }
}
