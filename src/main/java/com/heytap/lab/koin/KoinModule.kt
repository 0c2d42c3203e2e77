package com.heytap.lab.koin

import org.koin.core.module.Module

/**
 * Interface which make I:Koin module a pluggable module.
 *
 */
interface KoinModule {
    /**
     * Each plugin returns the Koin modules it contributes.
     */
    fun collectModules(): List<Module>
}
