/*
 * Hands back the modules value unchanged through the KoinModule contract.
 */
package com.heytap.lab.di

import com.heytap.lab.koin.KoinModule
import org.koin.core.module.Module

/**
 * Decision模块实现
 */
class DecisionKoinModule : KoinModule {
    
    override fun collectModules(): List<Module> = modules
}
