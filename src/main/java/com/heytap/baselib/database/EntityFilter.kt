package com.heytap.baselib.database

/**
 * Predicate on one entity. Returning true means the entity matches.
 */
interface EntityFilter {

    fun matches(entity: Entity): Boolean
}
