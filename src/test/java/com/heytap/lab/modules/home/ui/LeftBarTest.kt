/*
 * Robolectric tests of home's left bar, each on a freshly built HomeActivity. The first drives the
 * slide strip with raw touch events, then checks the card list fragment, the activity's cached
 * position and the pager. The second taps the settings and logo buttons and reads the update dot
 * under both values of UserPrefs.updateStatus. setUp starts home's dependencies and tearDown stops
 * Koin, so each test gets a new global context.
 */
package com.heytap.lab.modules.home.ui

import android.app.Application
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.heytap.lab.R
import com.heytap.lab.data.decision.UserPrefs
import com.heytap.lab.modules.home.HomeTests
import com.heytap.lab.modules.home.HomeTests.until
import com.heytap.lab.modules.setting.ui.SettingActivity
import com.heytap.lab.widget.LabSlideView
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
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

/**
 * Home's left bar: the slide strip opens the list of cards while pressed and moves between them;
 * the logo and the settings button open the settings, whose update dot shows a waiting update.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LeftBarTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        HomeTests.startHome(app)
    }

    @After
    fun tearDown() {
        // Koin allows one global context at a time; stopping it here lets the next test's setUp
        // start it again.
        stopKoin()
    }

    private fun touch(view: View, action: Int, y: Float) {
        // Down time and event time are both now, x is the view's horizontal middle and metaState
        // is 0; only the action and y differ between calls.
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, view.width / 2f, y, 0))
        // Advances the main looper by 500 ms of virtual time, so work posted by the touch runs
        // before the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    @Test
    fun pressingTheStripShowsTheCardListAndMovingAlongItChangesTheCard() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val pager = home.findViewById<ViewPager2>(R.id.view_pager)
        until("the cards") { pager.adapter!!.itemCount == 3 }
        val strip = home.findViewById<LabSlideView>(R.id.layout_slide_view)

        // A press at the top edge, y = 0, is expected to add SlideListFragment under its class
        // name as tag.
        touch(strip, MotionEvent.ACTION_DOWN, 0f)
        val list = home.supportFragmentManager.findFragmentByTag(SlideListFragment::class.java.name) as SlideListFragment
        val cards = list.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        until("the card list") { cards.adapter!!.itemCount == 3 }

        // Moving to the bottom edge, y = strip height, selects the last of three cards, cached
        // position 2, before the finger lifts.
        touch(strip, MotionEvent.ACTION_MOVE, strip.height.toFloat())
        assertEquals(2, home.getCachedPosition())
        touch(strip, MotionEvent.ACTION_UP, strip.height.toFloat())
        // The list closes first and only then does the pager reach item 2, which is why the pager
        // is looked up again below.
        until("the list closes") { home.supportFragmentManager.findFragmentByTag(SlideListFragment::class.java.name) == null }
        until("the last card") { home.findViewById<ViewPager2>(R.id.view_pager).currentItem == 2 }
    }

    @Test
    fun theSettingsButtonOpensSettingsAndTheDotShowsAWaitingUpdate() {
        // Set before the activity is built; to see the dot hidden, the test clears the flag and
        // builds a second activity.
        GlobalContext.get().koin.get<UserPrefs>().updateStatus = true
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.whiteDot).visibility)

        home.findViewById<View>(R.id.settings).performClick()
        // nextStartedActivity removes the intent it returns, so the logo's check below sees only
        // the intent from its own click.
        assertEquals(SettingActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        home.findViewById<View>(R.id.logo).performClick()
        assertEquals(SettingActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        GlobalContext.get().koin.get<UserPrefs>().updateStatus = false
        val later = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        assertEquals(View.GONE, later.findViewById<View>(R.id.whiteDot).visibility)
    }
}
