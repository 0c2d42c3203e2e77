package com.heytap.lab.ringtone

import com.heytap.lab.BaseApp
import com.heytap.lab.koin.KoinModule
import com.heytap.lab.utils.track.LabApkBuildInfo
import com.heytap.nearx.track.TrackManager
import java.util.ServiceLoader
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin

/**
 * The app's base application with Koin started on the app's modules, as found by ServiceLoader,
 * and the event tracker; the ringtone tests run in it.
 */
class RingtoneTestApp : BaseApp() {
    override fun onCreate() {
        super.onCreate()
        // The event tracker the screens report to, as the app's start sets it up.
        TrackManager.init(this, TrackManager.TrackConfig.Builder().build(LabApkBuildInfo()))
    }

    override fun initDependencies() {
        stopKoin()
        startKoin {
            androidContext(this@RingtoneTestApp)
            modules(ServiceLoader.load(KoinModule::class.java).flatMap { it.collectModules() })
        }
    }
}
