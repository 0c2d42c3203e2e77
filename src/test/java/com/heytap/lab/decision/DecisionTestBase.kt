package com.heytap.lab.decision

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.heytap.lab.BaseApp
import com.heytap.lab.data.db.AppDataBase
import com.heytap.lab.data.decision.UserPrefs
import com.heytap.lab.decision.ui.DecisionMainActivity
import com.heytap.lab.di.BaseKoinModule
import com.heytap.lab.di.DecisionKoinModule
import com.heytap.lab.stub.LabServer
import com.heytap.lab.utils.track.StaticDcsManager
import com.heytap.usercenter.accountsdk.AccountAgent
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog

/**
 * The decision feature as the app starts it: the stand-in server, Koin with the app's base and
 * decision modules, the privacy statement agreed, an empty decision table and no one signed in.
 */
@Config(application = Application::class)
abstract class DecisionTestBase {
    protected val app: Application = RuntimeEnvironment.getApplication()
    protected lateinit var prefs: UserPrefs
    protected lateinit var db: AppDataBase

    @Before
    fun startApp() {
        LabServer.start()
        BaseApp.INSTANCE = app
        startKoin {
            androidContext(app)
            modules(BaseKoinModule().collectModules() + DecisionKoinModule().collectModules())
        }
        // Signed out before the app first asks about the account (AccountHelper then listens for
        // sign-outs), so no sign-out drops data that a test has set up.
        AccountAgent.signOut(app)
        prefs = GlobalContext.get().koin.get()
        prefs.ctaStatus = false
        // The app's start reports to the tracking SDK from here on (AppInitializer).
        StaticDcsManager.init(app)
        prefs.isNeedSyncData = false
        prefs.isShowToastAlready = false
        prefs.isFirstLoginPrompt = false
        db = GlobalContext.get().koin.get()
        runBlocking { db.decisionDao().clearDecisions() }
    }

    @After
    fun stopApp() {
        // The screens go, so none of them works on in the next test.
        for (screen in screens.filter { !it.get().isDestroyed }) {
            screen.get().finish()
            screen.pause().stop().destroy()
        }
        stopKoin()
    }

    private val screens = mutableListOf<ActivityController<out Activity>>()

    /** Starts a screen of the app with the intent given. */
    protected fun <T : Activity> start(type: Class<T>, intent: Intent? = null): ActivityController<T> =
        Robolectric.buildActivity(type, intent).setup().also { screens.add(it) }

    /**
     * Runs the main looper, letting background work (network, Room, list diffs) go on, until done()
     * holds, and has held for the given number of checks in a row.
     */
    protected fun await(what: String, checks: Int = 1, done: () -> Boolean) {
        var held = 0
        val deadline = System.currentTimeMillis() + 60_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            held = if (done()) held + 1 else 0
            if (held == checks) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /** Lets the clock run for the given time, in animation frames. */
    protected fun runFor(millis: Long) {
        for (i in 0 until millis / 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        }
    }

    protected fun localDecisions() = runBlocking { db.decisionDao().getDecisions() }

    /** The user signs in; returns the account's id (ssoid), which the server keeps decisions by. */
    protected fun signIn(name: String): String = AccountAgent.signIn(name).userInfo.ssoid

    /** Opens the decision screen by its card's link, as the app's router does, and waits for its list. */
    protected fun openMain(rows: Int = 3): ActivityController<DecisionMainActivity> {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("lab://decision/main")).setPackage(app.packageName)
        val screen = app.packageManager.resolveActivity(link, 0)!!.activityInfo.name
        assertEquals(DecisionMainActivity::class.java.name, screen)
        ShadowChoreographer.setPaused(false)
        val controller = start(DecisionMainActivity::class.java, link)
        awaitList(controller.get()) { it.size == rows && !ShadowDialog.getLatestDialog().isShowing }
        frameByFrame()
        return controller
    }

    /** Waits until the list shows what is expected, laid out and no longer changing. */
    protected fun awaitList(activity: DecisionMainActivity, expected: (List<String>) -> Boolean) {
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        await("the list", checks = 10) {
            expected(rows(activity)) && !list.hasPendingAdapterUpdates() && !list.isLayoutRequested
        }
    }

    /** From here on frames come only as the clock runs, so animations take their time. */
    protected fun frameByFrame() {
        ShadowChoreographer.setPaused(true)
    }

    protected fun rows(activity: DecisionMainActivity): List<String> {
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        return (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }
    }

    /** Touches the list row showing the text: a tap, or a long press when hold is true. */
    protected fun touchRow(activity: DecisionMainActivity, text: String, hold: Boolean = false) {
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { (it as TextView).text == text }
        val x = row.left + row.width / 2f
        val y = row.top + row.height / 2f
        val time = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        if (hold) {
            runFor(1000)
        }
        val up = SystemClock.uptimeMillis() + 50
        list.dispatchTouchEvent(MotionEvent.obtain(time, up, MotionEvent.ACTION_UP, x, y, 0))
    }

    /** Starts the screen that the app asked to start last. */
    protected fun <T : Activity> next(type: Class<T>): ActivityController<T> {
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return start(type, intent)
    }

    /** Fills the editor: the subject, then one option per row, leaving the rest as they are. */
    protected fun fill(activity: Activity, subject: String?, vararg options: String) {
        subject?.let { activity.findViewById<EditText>(R.id.et_subject).setText(it) }
        val rows = activity.findViewById<ViewGroup>(R.id.option_root_view)
        options.forEachIndexed { i, option -> (rows.getChildAt(i) as EditText).setText(option) }
    }

    /** Taps the editor's Save. */
    protected fun save(activity: Activity) {
        val menu = activity.findViewById<Toolbar>(R.id.decision_edit_toolbar).menu
        assertTrue(menu.getItem(0).isEnabled)
        menu.performIdentifierAction(menu.getItem(0).itemId, 0)
    }
}
