/*
 * Concrete application that starts Koin with every module from the factory during base setup, then
 * initializes the app and tracks activities.
 */
package com.heytap.lab

import com.heytap.lab.koin.KoinModuleFactory
import com.heytap.lab.utils.AppInitializer
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class LabApp : BaseApp() {

    override fun initDependencies() {
        startKoin {
            androidContext(this@LabApp)
            modules(KoinModuleFactory.get().getAllModules())
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Comes after super.onCreate, which assigns INSTANCE, so the context passed here is set.
        AppInitializer.initialize(AppCompanion.INSTANCE, this)
        registerActivityLifecycleCallbacks(ActivityTracker())
    }
}
