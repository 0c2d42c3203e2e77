/*
 * Maps a non-null input of type In to an Out result.
 */
package com.heytap.nearx.cloudconfig.api

interface Mapper<in In : Any, out Out> {

    fun map(payload: In): Out
}
