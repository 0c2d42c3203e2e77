/*
 * Runs the sign-in service's own SignInActivity under Robolectric and checks how AccountHelper
 * behaves. A token request opens the account page, and tapping Sign in delivers a token and makes
 * the user logged in. Asking to sign in again while logged in opens the page once more, and
 * tapping Sign out clears the stored user name and sets resetDateBase. Callbacks are collected
 * through CompletableFuture or polled with until, because they arrive off the test's call path.
 */
package com.heytap.lab.utils.account

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import com.heytap.lab.BaseApp
import com.heytap.lab.data.decision.UserPrefs
import com.heytap.lab.di.BaseKoinModule
import com.heytap.lab.modules.home.HomeTests.until
import com.heytap.usercenter.accountsdk.AccountAgent
import com.heytap.usercenter.accountsdk.SignInActivity
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.GlobalScope
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

/**
 * Signing in and out through the sign-in service, as the app asks for it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AccountHelperTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        BaseApp.INSTANCE = app
        startKoin {
            androidContext(app)
            modules(BaseKoinModule().collectModules())
        }
        // Signs out first, so every test starts with isLoggedIn() false.
        AccountAgent.signOut(app)
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * Waits for the next activity the app starts. nextStartedActivity consumes the intent on each
     * poll, so the non-null one is kept in page as soon as it appears.
     */
    private fun awaitPage(): Intent {
        var page: Intent? = null
        until("the account page") { shadowOf(app).nextStartedActivity.also { page = it } != null }
        return page!!
    }

    /**
     * Opens the account page from the captured intent and clicks the first Button whose text
     * contains `text`; first throws if there is none. Idling the main looper then runs the work
     * the click posted.
     */
    private fun tap(intent: Intent, text: String) {
        val page = Robolectric.buildActivity(SignInActivity::class.java, intent).setup().get()
        val found = ArrayList<View>()
        page.window.decorView.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
        (found.first { it is Button }).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theUserSignsInOnTheAccountPageAndSigningOutClearsTheUser() {
        val prefs = GlobalContext.get().koin.get<UserPrefs>()
        // ctaStatus is set to false in the shared UserPrefs before any account call.
        prefs.ctaStatus = false
        assertFalse(AccountHelper.isLoggedIn())

        val tokens = CompletableFuture<String>()
        // Runs in GlobalScope and completes a future, so the test thread can block on the token
        // with a timeout.
        AccountHelper.requestToken(onToken = { tokens.complete(it) }, coroutineScope = GlobalScope)
        tap(awaitPage(), "Sign in")
        // The token passed to onToken equals the one AccountHelper reports afterwards.
        assertEquals(AccountHelper.getToken(), tokens.get(60, TimeUnit.SECONDS))
        assertTrue(AccountHelper.isLoggedIn())

        val info = CompletableFuture<AccountHelper.AccountInfo?>()
        AccountHelper.requestAccountInfo { info.complete(it) }
        // The account page's sign-in produces the user name "lab user".
        assertEquals("lab user", info.get(60, TimeUnit.SECONDS)!!.accountName)

        // Both fields are set to values that sign-out is expected to change, so clearing them
        // shows up.
        prefs.userName = "lab user"
        prefs.resetDateBase = false
        // Asking to sign in while logged in opens the account page again, and this time the test
        // taps Sign out there.
        AccountHelper.signIn(GlobalScope)
        tap(awaitPage(), "Sign out")
        // Polls until both fields have changed, then asserts each one and the logged-out state.
        until("the user cleared") { prefs.userName.isEmpty() && prefs.resetDateBase }
        assertEquals("", prefs.userName)
        assertTrue(prefs.resetDateBase)
        assertFalse(AccountHelper.isLoggedIn())
    }
}
