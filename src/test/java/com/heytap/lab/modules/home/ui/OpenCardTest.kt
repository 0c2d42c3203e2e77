/*
 * Robolectric tests of what tapping a card on home starts. The cards come from CardRoutes.cards, a
 * list shared across the process. Tests add to it, and tearDown restores the copy taken when the
 * test instance was made and empties the database. The home helper builds HomeActivity and waits
 * for one pager page per listed card, and the page helpers find a card's binding by position or by
 * title. The tests then follow the started intents: to TransitionActivity and on to the card's
 * route, to a store page, or to an update toast.
 */
package com.heytap.lab.modules.home.ui

import android.app.Application
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.google.gson.JsonObject
import com.heytap.lab.R
import com.heytap.lab.data.db.AppDataBase
import com.heytap.lab.decision.ui.DecisionMainActivity
import com.heytap.lab.databinding.ItemHomeCardBinding
import com.heytap.lab.modules.home.HomeTests
import com.heytap.lab.modules.home.HomeTests.until
import com.heytap.lab.stub.CardRoutes
import com.heytap.lab.stub.LabServer
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

/**
 * Opening a card from home: the transition page, then its route; a card whose app is missing opens
 * the app store instead; an upgrade card checks for an update; the decision card opens the wheel.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OpenCardTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance for each test, so this copy is taken before that test adds cards,
     * and tearDown puts it back.
     */
    private val held = ArrayList(CardRoutes.cards)

    @Before
    fun setUp() {
        HomeTests.startHome(app)
    }

    @After
    fun tearDown() {
        stopKoin()
        CardRoutes.cards.clear()
        CardRoutes.cards.addAll(held)
        // The database outlives the test in this process: the next test's home starts without
        // this one's cached cards.
        Thread { AppDataBase.instance.clearAllTables() }.apply { start() }.join()
    }

    private fun home(): ActivityController<HomeActivity> {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        // Waits for as many pages as CardRoutes lists, so a test that added a card waits for four
        // pages, not three.
        until("the cards") { home.get().findViewById<ViewPager2>(R.id.view_pager).adapter!!.itemCount == CardRoutes.cards.size }
        return home
    }

    private fun page(home: HomeActivity, position: Int): ItemHomeCardBinding {
        val fragment = home.supportFragmentManager.findFragmentById(R.id.content_view) as HomeFragment
        // Jumps without smooth scrolling; the holder is read once that page is bound.
        home.findViewById<ViewPager2>(R.id.view_pager).setCurrentItem(position, false)
        var binding: ItemHomeCardBinding? = null
        until("the card's page") { fragment.getItemHolder(position).also { binding = it } != null }
        return binding!!
    }

    private fun page(home: HomeActivity, title: String): ItemHomeCardBinding {
        var binding: ItemHomeCardBinding? = null
        until("the card $title") {
            // Pages through every position and takes the first card whose title matches; the whole
            // scan is retried while titles are not yet bound.
            binding = (0 until CardRoutes.cards.size).map { page(home, it) }.firstOrNull { it.titleText.text.toString() == title }
            binding != null
        }
        return binding!!
    }

    @Test
    fun aCardOpensItsTransitionPageWhichFollowsTheCardsRoute() {
        val home = home().get()
        // 600 ms of real time before the tap, as in the other card tests.
        Thread.sleep(600)
        page(home, 0).layoutContent.performClick()

        // The card is started for a result, so its intent is queued on home's shadow rather than
        // the application's.
        val started = shadowOf(home).nextStartedActivityForResult
        val transition = started.intent
        assertEquals(TransitionActivity::class.java.name, transition.component!!.className)
        // The card's background, content and title move into the page
        val scene = started.options.get("android:activity.sceneTransitionInfo")
        // The shared element names are read by reflection from the transition info in the start
        // options, and their order is part of the assertion.
        assertEquals(listOf("backgroundImage", "layoutContent", "titleSummary"),
            ReflectionHelpers.getField<List<String>>(scene, "mSharedElementNames"))
        assertEquals("KPSH00000020", transition.getStringExtra("cardId"))
        // NO_HISTORY keeps the transition page off the back stack once it has moved on.
        assertTrue(transition.flags and Intent.FLAG_ACTIVITY_NO_HISTORY != 0)

        val page = Robolectric.buildActivity(TransitionActivity::class.java, transition).setup().get()
        until("the card's title") { page.findViewById<TextView>(R.id.card_title).text.toString() == "Ringtone maker" }
        // Advances 1.6 s of virtual time; only after that is the route's activity expected to have
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600))
        val ringtone = shadowOf(app).nextStartedActivity
        // The route keeps its query string, and the same skip_ringtone_statement value is also
        // expected as a string extra, "true".
        assertEquals(Uri.parse("lab://ringtone/main?skip_ringtone_statement=true"), ringtone.data)
        assertEquals("true", ringtone.getStringExtra("skip_ringtone_statement"))
        assertTrue(page.isFinishing)
    }

    @Test
    fun aCardWhoseAppIsMissingOpensTheStore() {
        // A fourth card, status 2, for an app the device lacks; its store token t0k reappears in
        // the store link.
        CardRoutes.cards.add(LabServer.GSON.fromJson("{\"cardId\":\"KPSH00000040\",\"title\":\"Notes\","
                + "\"status\":2,\"extraStatus\":0,\"packageName\":\"com.example.notes\",\"upgradeType\":1,"
                + "\"latestVersion\":\"2.0\",\"releaseVersions\":[\"2.0\"],\"oppoStoreToken\":\"t0k\","
                + "\"router\":\"labrouter://native/com.example.notes.MainActivity\"}", JsonObject::class.java))
        // Registers the store's package, enabled, in the shadow package manager, so the tap has a
        // store to open.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.oppo.market"
            applicationInfo = ApplicationInfo().apply { packageName = "com.oppo.market"; enabled = true }
        })
        val home = home().get()
        // Position 3 is the added card, after the three served ones.
        val notes = page(home, 3)
        // Child 1 of the status container is expected to hold the install hint.
        assertEquals("Install the app to use it", (notes.statusContainer.getChildAt(1) as TextView).text.toString())

        Thread.sleep(600)
        notes.layoutContent.performClick()
        val store = shadowOf(app).nextStartedActivity
        assertEquals("com.oppo.market", store.`package`)
        // The link is built from the card: id is its packageName, token is its t0k, and caller,
        // atd and style are fixed values.
        assertEquals(Uri.parse("market://details?id=com.example.notes&caller=com.heytap.lab&token=t0k&atd=true&style=1"), store.data)
    }

    @Test
    fun anUpgradeCardWithNoUpdateWaitingSaysTheAppIsUpToDate() {
        // status 1 with extraStatus 5 makes an upgrade card; with no update waiting, the tap is
        // expected only to show a toast.
        CardRoutes.cards.add(LabServer.GSON.fromJson("{\"cardId\":\"KPSH00000050\",\"title\":\"Lab update\","
                + "\"status\":1,\"extraStatus\":5,\"router\":\"labrouter://native/none\"}", JsonObject::class.java))
        val upgrade = page(home().get(), "Lab update")

        Thread.sleep(600)
        upgrade.layoutContent.performClick()
        // Compared with the string resource, not with a literal.
        until("the toast") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.settings_upgrade_update_already) }
    }

    @Test
    fun theDecisionCardOpensTheWheelByItsNativeRoute() {
        val home = home().get()
        val decision = page(home, "Decision wheel")

        Thread.sleep(600)
        decision.layoutContent.performClick()
        val transition = shadowOf(home).nextStartedActivityForResult.intent
        Robolectric.buildActivity(TransitionActivity::class.java, transition).setup()
        // peekNextStartedActivity leaves the intent queued, so each check looks at the same first
        // intent.
        until("the wheel") { shadowOf(app).peekNextStartedActivity()?.component?.className == DecisionMainActivity::class.java.name }
    }
}
