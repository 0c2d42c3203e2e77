/*
 * Orders upload health from HEALTH (0) to BLOCK (3). The integer is what HealthChecker caches and
 * reads back through fromValue, and toLabel gives a lowercase name, with any unmatched level
 * labelled health.
 */
package com.heytap.nearx.track.internal.health

enum class HealthLevel private constructor(private val level: Int) {
    HEALTH(0),
    LIGHT(1),
    SERIOUS(2),
    BLOCK(3);

    fun value(): Int {
        return level
    }

    fun toLabel(): String {
        return when (level) {
            1 -> "light"
            2 -> "serious"
            3 -> "block"
            else -> "health"
        }
    }

    companion object {

        /** Unknown values fall back to [HEALTH]. */
        fun fromValue(i: Int): HealthLevel {
            for (healthLevel in values()) {
                if (healthLevel.level == i) {
                    return healthLevel
                }
            }
            return HEALTH
        }
    }
}
