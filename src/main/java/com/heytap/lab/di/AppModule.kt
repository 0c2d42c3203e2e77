/*
 * Registers app-wide Koin singletons: the private "PrefsDefault" preferences, the user prefs built
 * from them, the database and its card DAO.
 */
package com.heytap.lab.di

import android.content.Context
import com.heytap.lab.BaseApp
import com.heytap.lab.data.db.AppDataBase
import com.heytap.lab.data.db.dao.CardDao
import com.heytap.lab.data.decision.UserPrefs
import org.koin.dsl.module

val appModule = module {
    single { BaseApp.INSTANCE.getSharedPreferences("PrefsDefault", Context.MODE_PRIVATE) }
    single { UserPrefs.get(get()) }
    single { AppDataBase.instance }
    // The cast makes get() resolve the AppDataBase single, so the DAO comes from that shared
    // database instance.
    single<CardDao> { (get() as AppDataBase).cardDao() }
}

private val appModules = listOf(appModule)
