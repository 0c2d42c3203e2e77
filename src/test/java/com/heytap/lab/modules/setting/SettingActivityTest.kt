/*
 * Robolectric tests of the settings page and its about page, each opened as a user would. Home is
 * built, its settings button tapped, and the started intent replayed into SettingActivity. setUp
 * starts both Koin module sets, the tracking manager and the feedback helper, and tearDown stops
 * Koin for the next test. Helpers find a settings row by title, read its summary, capture the next
 * started intent and tap dialog buttons, with taps spaced by pause. Each test then checks a row's
 * summary, the intent a row starts, a dialog, or the header's account.
 */
package com.heytap.lab.modules.setting

import android.app.AlertDialog
import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.provider.Settings
import android.widget.Button
import android.widget.ImageView
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.customer.feedback.sdk.activity.FeedbackActivity
import com.heytap.lab.BaseApp
import com.heytap.lab.R
import com.heytap.lab.data.decision.UserPrefs
import com.heytap.lab.di.AppKoinModule
import com.heytap.lab.di.BaseKoinModule
import com.heytap.lab.modules.home.HomeTests.assertStatementPage
import com.heytap.lab.modules.home.HomeTests.until
import com.heytap.lab.modules.home.ui.HomeActivity
import com.heytap.lab.modules.setting.ui.SettingAboutActivity
import com.heytap.lab.modules.setting.ui.SettingActivity
import com.heytap.lab.ringtone.RingtoneHost
import com.heytap.lab.ui.WebViewActivity
import com.heytap.lab.utils.CacheManager
import com.heytap.lab.utils.FeedBackUtils
import com.heytap.lab.utils.track.StaticDcsManager
import com.heytap.usercenter.accountsdk.AccountAgent
import com.valberen.sau.UpdateService
import java.io.File
import java.time.Duration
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The settings page as the user works it: the cache, the update check, the about page, feedback.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w411dp-h891dp")
class SettingActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Set first, before Koin and the helpers below are started with the same Application.
        BaseApp.INSTANCE = app
        startKoin {
            androidContext(app)
            // Both module sets are loaded so the tests can fetch UserPrefs from GlobalContext.
            modules(BaseKoinModule().collectModules() + AppKoinModule().collectModules())
        }
        StaticDcsManager.init(app)
        // The device's id, which the feedback page is opened with, synced as the app starts
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "2f1c0de5a7b3e9d4")
        // Runs only after ANDROID_ID has been written above; the order matters.
        FeedBackUtils.init(app)
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    /** The row of the settings list with this title. */
    private fun row(activity: android.app.Activity, title: String): View {
        val found = ArrayList<View>()
        activity.window.decorView.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT)
        // first() throws NoSuchElementException when no view carries the title.
        var view = found.first()
        // Climbs from the matching text up to the view whose parent is the RecyclerView, which is
        // the whole row that takes the click.
        while (view.parent !is RecyclerView) view = view.parent as View
        return view
    }

    /** The settings page as the user opens it, from the home page's settings button. */
    private fun openFromHome(): ActivityController<SettingActivity> {
        // Cleared before home is built; the agreement test sets it again after the page is open.
        GlobalContext.get().koin.get<UserPrefs>().ctaStatus = false
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<View>(R.id.settings).performClick()
        // Replays the intent home started, so the page gets whatever extras home put on it.
        return Robolectric.buildActivity(SettingActivity::class.java, nextPage()).setup()
    }

    private fun summary(row: View) = row.findViewById<TextView>(android.R.id.summary).text.toString()

    private fun nextPage(): Intent {
        var next: Intent? = null
        // nextStartedActivity removes the intent it returns; also keeps it for the return value.
        until("a page opens") { shadowOf(app).nextStartedActivity.also { next = it } != null }
        return next!!
    }

    private fun tap(root: View, text: String) {
        val found = ArrayList<View>()
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
        // Only a Button with the text is clicked; idle() then runs what the click posted.
        found.first { it is Button }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Taps closer together than the app's double-tap guard are dropped, as a user's would be. */
    private fun pause() = Thread.sleep(600)

    @Test
    fun theCacheSizeShowsAndClearingEmptiesIt() {
        // CacheManager reads the cache folder of the process's first Application once; in this
        // test process that may be an earlier test's
        val cacheDir = CacheManager::class.java.getDeclaredField("cachePath")
            .apply { isAccessible = true }.get(CacheManager) as String
        // 3 × 1048576 = 3,145,728 bytes, which the row is expected to show as 3.00 MB.
        File(cacheDir, "img").apply { mkdirs() }.resolve("a.bin").writeBytes(ByteArray(3 * 1048576))
        val activity = openFromHome().get()
        until("cache size") { summary(row(activity, "Clear cache")).isNotEmpty() }
        assertEquals("3.00 MB", summary(row(activity, "Clear cache")))

        pause()
        row(activity, "Clear cache").performClick()
        // Once cleared, the summary reads 0 MB with no decimals, and the img folder no longer
        // exists.
        until("cleared") { summary(row(activity, "Clear cache")) == "0 MB" }
        assertFalse(File(cacheDir, "img").exists())
    }

    @Test
    fun theUpdateCheckShowsTheUpdateOfferedAndInstallsIt() {
        UpdateService.offer(app.packageName, 2, "2.0.0", true)
        val network = app.getSystemService(ConnectivityManager::class.java)
        // The active network gains the internet capability, so the check sees a connection.
        shadowOf(network).setNetworkCapabilities(network.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        val activity = openFromHome().get()
        // Before any check, the row's summary shows the installed version.
        assertEquals("1.0.0", summary(row(activity, "Check for updates")))

        pause()
        row(activity, "Check for updates").performClick()
        until("the update dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Version 2.0.0 is ready", shadowOf(dialog).title)
        until("the check's status") { row(activity, "Check for updates").findViewById<View>(R.id.loading_progress).visibility == View.GONE }
        // The found update sets updateStatus, the flag LeftBarTest reads for home's update dot.
        assertTrue(GlobalContext.get().koin.get<UserPrefs>().updateStatus)
        // The row shows the result once it is bound again, on a later frame.
        pause()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("", row(activity, "Check for updates").findViewById<TextView>(R.id.loading_status).text.toString())

        // Accepting installs the update: no update waits afterwards, and the app's own launch
        // intent is started.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(UpdateService.hasUpdate(app, app.packageName))
        assertEquals(app.packageManager.getLaunchIntentForPackage(app.packageName)!!.component, nextPage().component)
    }

    @Test
    fun aboutOpensTheLicencePageAndTheSystemPrivacyStatement() {
        RingtoneHost.statementPage()
        val activity = openFromHome().get()
        pause()
        row(activity, "About").performClick()
        val aboutPage = nextPage()
        assertEquals(SettingAboutActivity::class.java.name, aboutPage.component!!.className)
        // Built from the captured intent, so the about rows are searched in that page's own
        // window.
        val about = Robolectric.buildActivity(SettingAboutActivity::class.java, aboutPage).setup().get()

        pause()
        row(about, "Open source licences").performClick()
        val licences = nextPage()
        val web = Robolectric.buildActivity(WebViewActivity::class.java, licences).setup().get()
        assertEquals("Open source licences", web.supportActionBar!!.title)
        // lastLoadedUrl is the address the WebView was asked to load; the file is then read from
        // the assets to check its heading.
        val url = shadowOf(web.findViewById<android.webkit.WebView>(R.id.webview)).lastLoadedUrl
        assertEquals("file:///android_asset/safe.html", url)
        // Removing the asset prefix leaves the relative path AssetManager.open takes, safe.html.
        assertTrue(app.assets.open(url.removePrefix("file:///android_asset/")).reader().readText().contains("Open source licences"))

        pause()
        row(about, "Privacy Policy").performClick()
        val statement = nextPage()
        // The privacy row opens the system statement page by action and package, with
        // statement_intent_flag 2.
        assertEquals("com.coloros.bootreg.activity.statementpage", statement.action)
        assertEquals("com.coloros.bootreg", statement.`package`)
        assertEquals(2, statement.getIntExtra("statement_intent_flag", 0))
        assertStatementPage(app, statement)
    }

    @Test
    fun feedbackOpensTheFeedbackPage() {
        val activity = openFromHome().get()
        pause()
        row(activity, "Feedback").performClick()
        assertEquals(FeedbackActivity::class.java.name, nextPage().component!!.className)
    }

    @Test
    fun theAccountSignedInShowsInTheHeaderWithTheDefaultAvatar() {
        // Signed out before the page opens, so the header starts with the signed-out text.
        AccountAgent.signOut(app)
        val settings = openFromHome()
        val name = settings.get().findViewById<TextView>(R.id.tv_name)
        assertEquals("Not signed in", name.text.toString())

        AccountAgent.signIn("lab user")
        // back on the page after signing in
        settings.pause().resume()
        // After the pause and resume, the header is expected to show the signed-in account's name.
        until("the account's name") { name.text.toString() == "lab user" }
        val avatar = settings.get().findViewById<ImageView>(R.id.image_avatar)
        // No avatar is set for this account, yet a drawable is still expected: the default one.
        until("the default avatar") { avatar.drawable != null }
    }

    @Test
    fun theAgreementDialogComesBeforeSigningInFromTheHeader() {
        AccountAgent.signOut(app)
        val settings = openFromHome().get()
        val prefs = GlobalContext.get().koin.get<UserPrefs>()
        // Set after the page has opened, so the header's click sees the agreement as still needed;
        // personalStatus is cleared as well.
        prefs.ctaStatus = true
        prefs.personalStatus = false

        pause()
        (settings.findViewById<View>(R.id.user_info).parent as View).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        tap(dialog.window!!.decorView, "Agree")
        // Agreeing clears ctaStatus and closes the dialog.
        assertFalse(prefs.ctaStatus)
        assertFalse(dialog.isShowing)
    }
}
