/*
 * Supplies every definition from AllKoinModules through the KoinModule contract.
 */
package com.heytap.lab.di

import com.heytap.lab.koin.KoinModule
import org.koin.core.module.Module

/**
 * 全量Koin模块实现，注册所有模块
 */
class AppKoinModule : KoinModule {
    
    override fun collectModules(): List<Module> = AllKoinModules.getModules()
}
