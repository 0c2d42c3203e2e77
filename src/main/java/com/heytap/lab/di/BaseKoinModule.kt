/*
 * Supplies only appModule, wrapped in a one-element list.
 */
package com.heytap.lab.di

import com.heytap.lab.koin.KoinModule
import org.koin.core.module.Module

/**
 * 基础模块实现
 */
class BaseKoinModule : KoinModule {
    
    override fun collectModules(): List<Module> = listOf(appModule)
}
