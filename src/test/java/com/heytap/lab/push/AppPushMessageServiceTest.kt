/*
 * Drives a push data message end to end: the push manager takes the JSON, the service it starts is
 * run by hand, and the notification posted under id 256 is checked for its title and text. The
 * intent behind a tap is then given to the transition page or read directly. Koin starts before
 * each test and stops after it. The privacy flag in UserPrefs decides whether the statement dialog
 * comes before the pushed page, and the cards stored in the database decide the position that a
 * card message carries.
 */
package com.heytap.lab.push

import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import com.heytap.lab.BaseApp
import com.heytap.lab.data.db.AppDataBase
import com.heytap.lab.data.db.entity.Card
import com.heytap.lab.data.decision.CardLocalDataSource
import com.heytap.lab.data.decision.UserPrefs
import com.heytap.lab.di.BaseKoinModule
import com.heytap.lab.modules.home.HomeTests.until
import com.heytap.lab.ui.PushTransitionActivity
import com.heytap.lab.ui.WebViewActivity
import com.heytap.msp.push.HeytapPushManager
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * A data message the push service delivers becomes a notification; its tap routes through the
 * push transition page.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppPushMessageServiceTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        BaseApp.INSTANCE = app
        startKoin {
            androidContext(app)
            modules(BaseKoinModule().collectModules())
        }
        // As the app's start registers it
        PushUtils.init()
    }

    @After
    fun tearDown() {
        // Koin's global context refuses a second start, so the next test's setUp needs this stop.
        stopKoin()
    }

    /**
     * Delivers a message routed to [router] and waits as told; returns what a tap on its
     * notification starts.
     */
    private fun deliver(router: String, wait: () -> Unit = {}): Intent {
        val message = JSONObject(mapOf("content" to "Today's wheel", "pkgName" to app.packageName, "router" to router))
        // The last argument, Lab, becomes the notification title checked below; the service this
        // delivery starts is then read from the shadow's next started service.
        assertTrue(HeytapPushManager.deliverDataMessage(app, app.packageName, message.toString(), "Lab"))
        // Robolectric does not run started services by itself, so the started intent is built into
        // a service and given one start command here.
        Robolectric.buildService(AppPushMessageService::class.java, shadowOf(app).nextStartedService)
            .create().startCommand(0, 1)
        // Runs after startCommand returns, so a caller can poll for a notification that is posted
        // later.
        wait()
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(256)
        assertEquals("Lab", shadowOf(notification).contentTitle)
        assertEquals("Today's wheel", shadowOf(notification).contentText)
        // The PendingIntent's saved intent is what a tap would launch; tests start activities with
        // it instead of clicking.
        return shadowOf(notification.contentIntent).savedIntent
    }

    @Test
    fun aPushedWebPageOpensInTheWebViewFromTheNotification() {
        // false means the statement is already agreed, as RingtoneHost.setUp also sets it, so no
        // dialog should interrupt.
        GlobalContext.get().koin.get<UserPrefs>().ctaStatus = false
        // The part of the router after h5/ is the URL the web view must load.
        val tap = deliver("labrouter://h5/https://lab.example/news")

        val transition = Robolectric.buildActivity(PushTransitionActivity::class.java, tap).setup().get()
        assertTrue(transition.isFinishing)
        val page = shadowOf(app).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        val web = Robolectric.buildActivity(WebViewActivity::class.java, page).setup().get()
        assertEquals("https://lab.example/news", shadowOf(web.findViewById<WebView>(com.heytap.lab.base.R.id.webview)).lastLoadedUrl)
    }

    @Test
    fun thePrivacyStatementComesBeforeThePushedPageUntilTheUserAgrees() {
        val prefs = GlobalContext.get().koin.get<UserPrefs>()
        // true leaves the statement unagreed, so the transition page must hold the tap back behind
        // its dialog.
        prefs.ctaStatus = true
        val tap = deliver("labrouter://h5/https://lab.example/news")

        val transition = Robolectric.buildActivity(PushTransitionActivity::class.java, tap).setup().get()
        val statement = ShadowDialog.getLatestDialog()
        assertTrue(statement.isShowing)
        assertNull(shadowOf(app).nextStartedActivity)

        val found = ArrayList<View>()
        // findViewsWithText can also match views that are not buttons but carry the text, hence
        // the Button filter on the next line.
        statement.window!!.decorView.findViewsWithText(found, "Agree", View.FIND_VIEWS_WITH_TEXT)
        found.first { it is android.widget.Button }.performClick()
        // Drains the work the click posted to the main looper before the flag and the started
        // activity are checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(prefs.ctaStatus)
        assertEquals(WebViewActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(transition.isFinishing)
    }

    /** With three cards stored, delivers a message routed to [router] and waits for its notification. */
    private fun deliverAboutACard(router: String): Intent {
        val source = CardLocalDataSource(GlobalContext.get().koin.get<AppDataBase>())
        // KP02 is at index 1 of this list, the position the card tests expect from cardId=KP02.
        runBlocking { source.replaceCards(listOf(Card("KP01"), Card("KP02"), Card("KP03"))) }
        val notifications = app.getSystemService(NotificationManager::class.java)
        return deliver(router) {
            // Polls instead of asserting at once, so a notification posted after startCommand
            // returns is still found.
            until("the notification") { shadowOf(notifications).getNotification(256) != null }
        }
    }

    @Test
    fun aMessageAboutACardOpensTheAppAtThatCard() {
        val tap = deliverAboutACard("labrouter://action/com.heytap.lab.action.home?cardId=KP02")
        // The path after action/ becomes the intent action, and the intent is limited to the app's
        // own package.
        assertEquals("com.heytap.lab.action.home", tap.action)
        assertEquals(app.packageName, tap.`package`)
        // cardId=KP02 is matched against the stored cards KP01, KP02, KP03 and gives index 1; -1
        // would mean the extra is missing.
        assertEquals(1, tap.getIntExtra("position", -1))
    }

    @Test
    fun aCardMessageWhoseRouterHasAParameterWithoutValueStillOpensThatCard() {
        // fromPush has no = and no value, and the cardId must still be parsed from the query.
        val tap = deliverAboutACard("labrouter://action/com.heytap.lab.action.home?cardId=KP02&fromPush")
        assertEquals(1, tap.getIntExtra("position", -1))
    }
}
