package com.heytap.lab.modules.home

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import com.coloros.bootreg.StatementPageActivity
import com.heytap.lab.BaseApp
import com.heytap.lab.data.decision.UserPrefs
import com.heytap.lab.koin.KoinModule
import com.heytap.lab.stub.LabServer
import com.heytap.lab.utils.FeedBackUtils
import com.heytap.lab.utils.track.StaticDcsManager
import java.time.Duration
import java.util.ServiceLoader
import org.junit.Assert.assertEquals
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

/** What the start and home tests share. */
object HomeTests {

    /**
     * What LabApp's start does for these screens: Koin with the modules that ServiceLoader lists,
     * the tracker and the feedback helper (with the device's id), on a device like the app's
     * target. (LabApp itself can start once per process only: KoinModuleFactory reads its
     * iterator once.) Tests run on a plain Application and stop Koin after.
     */
    fun start(app: Application) {
        ShadowBuild.setManufacturer("oppo")
        BaseApp.INSTANCE = app
        startKoin {
            androidContext(app)
            modules(ServiceLoader.load(KoinModule::class.java).flatMap { it.collectModules() })
        }
        StaticDcsManager.init(app)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "2f1c0de5a7b3e9d4")
        FeedBackUtils.init(app)
    }

    /** The start, with the stand-in server up and the statement agreed, as home is reached. */
    fun startHome(app: Application) {
        LabServer.start()
        start(app)
        GlobalContext.get().koin.get<UserPrefs>().ctaStatus = false
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    fun until(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 60_000
        while (!condition()) {
            if (System.currentTimeMillis() > deadline) throw AssertionError("timed out: $what")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    /**
     * The page the device opens for this intent is the system's statement page (its stand-in,
     * RingtoneHost.statementPage), and it shows the policy asked for, flag 2.
     */
    fun assertStatementPage(app: Application, intent: Intent) {
        val info = app.packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)!!.activityInfo
        assertEquals(ComponentName("com.coloros.bootreg", StatementPageActivity::class.java.name), ComponentName(info.packageName, info.name))
        val page = Robolectric.buildActivity(StatementPageActivity::class.java, intent).setup().get()
        val found = ArrayList<View>()
        for (text in listOf("Personal Information Protection Policy", "statement_intent_flag: 2")) {
            page.window.decorView.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
        }
        assertEquals(2, found.size)
    }
}
