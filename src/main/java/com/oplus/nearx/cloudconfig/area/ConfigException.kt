package com.oplus.nearx.cloudconfig.area

/**
 * A config query that found no usable config: why, and the config's state.
 */
class ConfigException(message: String, val code: Int) : Exception(message)
