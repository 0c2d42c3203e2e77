/*
 * Implements KoinModule by returning the top-level modules list from collectModules.
 */
package com.heytap.lab.ringtone.di

import com.heytap.lab.koin.KoinModule
import org.koin.core.module.Module

class RingtoneKoinModule : KoinModule {
    override fun collectModules(): List<Module> = modules
}
