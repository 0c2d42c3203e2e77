/*
 * Robolectric test of the add-to-home-screen entry in a card's more menu. The more helper jumps to
 * a card, opens its popup list, taps one entry by title and returns every title. The test reads
 * the pinned shortcut from ShortcutManager, fires the launcher's pinned callback, and checks that
 * a second add leaves one shortcut. It then marks the card offline in CardRoutes, so that a new
 * home rewrites the shortcut to ToastActivity. The offline entry is cleared in finally because
 * CardRoutes outlives the test.
 */
package com.heytap.lab.modules.home.ui

import android.app.Application
import android.content.Intent
import android.content.pm.ShortcutManager
import android.widget.ListView
import androidx.viewpager2.widget.ViewPager2
import com.garberex.appcompat.widget.popupwindow.PopupListItem
import com.heytap.lab.R
import com.heytap.lab.modules.home.HomeTests
import com.heytap.lab.modules.home.HomeTests.until
import com.heytap.lab.modules.home.receiver.ShortCutReceiver
import com.heytap.lab.stub.CardRoutes
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * A card's "more" menu: adding the card to the home screen pins a shortcut that opens the card's
 * page; once it is there, adding it again only says so. An offline card's shortcut goes through
 * ToastActivity, which tells the user and opens home.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MoreMenuTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        HomeTests.startHome(app)
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    /** Opens the card's "more" menu and taps the entry. */
    private fun more(home: HomeActivity, position: Int, entry: String): List<String> {
        // 600 ms of real time before the tap, the same pause SettingActivityTest takes between
        // taps.
        Thread.sleep(600)
        home.findViewById<ViewPager2>(R.id.view_pager).setCurrentItem(position, false)
        var binding: com.heytap.lab.databinding.ItemHomeCardBinding? = null
        val fragment = home.supportFragmentManager.findFragmentById(R.id.content_view) as HomeFragment
        // The holder exists only once the page is bound; also keeps the binding from the check
        // that passed.
        until("the card's page") { fragment.getItemHolder(position).also { binding = it } != null }
        binding!!.more.performClick()
        val list = shadowOf(app).latestPopupWindow.contentView as ListView
        val entries = (0 until list.adapter.count).map { (list.adapter.getItem(it) as PopupListItem).title }
        // indexOf gives -1 when the entry is missing; all titles are returned so the caller can
        // check the whole menu.
        list.performItemClick(null, entries.indexOf(entry), 0)
        return entries
    }

    @Test
    fun addToHomeScreenPinsTheCardsShortcutOnce() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        until("the cards") { home.findViewById<ViewPager2>(R.id.view_pager).adapter!!.itemCount == 3 }

        // Position 1 is the decision wheel card, KPSH00000010, whose menu has exactly these two
        // entries in this order.
        assertEquals(listOf("I need feedback", "Add to home screen"), more(home, 1, "Add to home screen"))
        // single() also requires exactly one pinned shortcut.
        val pinned = app.getSystemService(ShortcutManager::class.java).pinnedShortcuts.single()
        assertEquals("KPSH00000010", pinned.id)
        assertEquals("Decision wheel", pinned.shortLabel.toString())
        assertEquals("com.heytap.lab.decision.ui.DecisionMainActivity", pinned.intent!!.component!!.className)
        assertEquals(true, pinned.intent!!.getBooleanExtra("short_cut", false))
        // The launcher calls back once it has pinned the shortcut
        ShortCutReceiver.createPinnedIntent(app).send()
        until("the launcher's call back") { ShadowToast.getTextOfLatestToast() == "The shortcut is on the home screen" }

        // Reset so the toast checked next can only come from the second add.
        ShadowToast.reset()
        more(home, 1, "Add to home screen")
        until("the toast") { ShadowToast.getTextOfLatestToast() == "The shortcut is on the home screen" }
        // Still one: the second add pinned nothing new.
        assertEquals(1, app.getSystemService(ShortcutManager::class.java).pinnedShortcuts.size)

        // The server takes the card offline: its shortcut now opens ToastActivity
        CardRoutes.offline["KPSH00000010"] = "The decision wheel has left the lab"
        try {
            // A new home is built after the card goes offline, and it is expected to rewrite the
            // pinned shortcut's intent.
            Robolectric.buildActivity(HomeActivity::class.java).setup()
            var shortcut: Intent? = null
            until("the shortcut's new page") {
                // Re-read on every check; shortcut keeps the intent from the check that passed.
                shortcut = app.getSystemService(ShortcutManager::class.java).pinnedShortcuts.single().intent
                shortcut!!.component!!.className == ToastActivity::class.java.name
            }
            ShadowToast.reset()
            // The shortcut's intent is replayed into ToastActivity as a launcher would start it.
            Robolectric.buildActivity(ToastActivity::class.java, shortcut).setup()
            assertEquals("Can't open this feature", ShadowToast.getTextOfLatestToast())
            assertEquals(HomeActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        } finally {
            CardRoutes.offline.clear()
        }
    }
}
