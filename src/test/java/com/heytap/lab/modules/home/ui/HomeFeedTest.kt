/*
 * Opens HomeActivity after HomeTests.startHome has started the server, Koin and an agreed
 * statement. The main looper is polled with HomeTests.until until the feed shows what is expected.
 * Cards are fetched from /v21/card, kept in AppDataBase's card table in shown order, and read back
 * when the network is gone. A run with nothing kept shows a loading view whose retry fetches
 * again. Showing a card records an exposure event the tracker stores. CardRoutes.cards and the
 * preferences are shared across tests, so the retry test restores the cards in a finally block.
 */
package com.heytap.lab.modules.home.ui

import android.app.Application
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.heytap.lab.R
import com.heytap.lab.data.db.AppDataBase
import com.heytap.lab.data.decision.UserPrefs
import com.heytap.lab.modules.home.HomeTests
import com.heytap.lab.modules.home.HomeTests.until
import com.heytap.lab.stub.CardRoutes
import com.heytap.lab.stub.LabServer
import com.heytap.nearx.track.TrackTests
import com.heytap.nearx.track.internal.storage.data.TrackCoreAllNetBean
import java.util.concurrent.Executors
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * The home card feed: cards from the stand-in server, sorted, kept in t_card and shown from it when
 * the network is gone; the loading view with its retry; the exposure events.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HomeFeedTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        HomeTests.startHome(app)
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun titles(home: HomeActivity): List<String> {
        val pager = home.findViewById<ViewPager2>(R.id.view_pager)
        // Titles are read from the pager's HomeAdapter item by item, in pager order.
        return (0 until pager.adapter!!.itemCount).map { (pager.adapter as com.heytap.lab.modules.home.adapter.HomeAdapter).getItem(it)!!.title!! }
    }

    /**
     * Room rejects queries on the main thread by default, so the read runs on its own thread and
     * is awaited.
     */
    private fun storedIds() = Executors.newSingleThreadExecutor().submit<List<String>> {
        AppDataBase.instance.cardDao().getCards().map { it.cardId }
    }.get()

    @Test
    fun theServersCardsShowInOrderAndStayWhenTheNetworkIsGone() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        until("the cards") { titles(home.get()).size == 3 }
        assertEquals(listOf("Ringtone maker", "Decision wheel", "Night light everywhere"), titles(home.get()))
        val request = LabServer.received.last { it.path == "/v21/card" }
        // The request body must carry the brand the device reports.
        assertTrue(request.text().contains("\"brand\":\"oppo\""))
        // Stored ids follow the shown order, so "Decision wheel" is KPSH00000010, the id the
        // exposure test looks for.
        assertEquals(listOf("KPSH00000020", "KPSH00000010", "KPSH00000030"), storedIds())
        // The first card's page shows its labels and the count of cards
        val page = home.get().findViewById<View>(R.id.layout_content)
        val labels = ArrayList<View>()
        page.findViewsWithText(labels, "Online", View.FIND_VIEWS_WITH_TEXT)
        // The first card's page shows exactly one "Online" label.
        assertEquals(1, labels.size)
        home.pause().stop().destroy()

        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val offline = Robolectric.buildActivity(HomeActivity::class.java).setup()
        until("the kept cards") { titles(offline.get()).size == 3 }
        // The toast is awaited because it is shown only after the kept cards load.
        until("the no-network toast") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun withoutCardsTheLoadingViewOffersARetryThatLoadsThem() {
        // As on a first start: nothing kept yet (the preferences and the database outlive a test)
        GlobalContext.get().koin.get<UserPrefs>().hasLocalData = false
        // clearAll is a suspend call, so it is run to completion before the screen opens.
        runBlocking { AppDataBase.instance.cardDao().clearAll() }
        // A copy of the server's cards, put back for the retry and again in the finally block.
        val held = ArrayList(CardRoutes.cards)
        CardRoutes.cards.clear()
        try {
            val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
            until("the retry button") { home.findViewById<TextView>(R.id.retry_btn)?.visibility == View.VISIBLE }
            val loading = home.findViewById<View>(R.id.cardview)
            assertEquals(0, titles(home).size)

            CardRoutes.cards.addAll(held)
            // The loading card view itself takes the retry tap once the server has cards again.
            loading.performClick()
            until("the cards") { titles(home).size == 3 }
            until("the loading view goes") { loading.visibility == View.GONE }
        } finally {
            CardRoutes.cards.clear()
            CardRoutes.cards.addAll(held)
        }
    }

    @Test
    fun aCardShownIsReportedAsExposed() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        until("the cards") { titles(home).size == 3 }
        // Moving to the second card, KPSH00000010, should record its first exposure.
        home.findViewById<ViewPager2>(R.id.view_pager).currentItem = 1
        var exposed = emptyList<String>()
        until("the exposure event") {
            // Tracker rows are read again on each poll until a first-exposure event names that
            // card.
            exposed = TrackTests.rows(TrackCoreAllNetBean::class.java)
                .filter { it.eventId == "event_cart_first_exposure" }.map { it.eventInfo }
            exposed.any { it.contains("KPSH00000010") }
        }
    }
}
