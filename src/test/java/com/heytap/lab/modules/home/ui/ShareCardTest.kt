/*
 * Robolectric test of the share sheet on the first home card. The share helper opens the sheet,
 * taps the single view whose text matches an entry, and waits for the sheet to close. The test
 * then checks what each entry left behind: the clipboard and a toast, a chooser started for a
 * result, and a toast when WeChat is absent. For QQ it checks an intent started for a result,
 * whose RESULT_OK, fed back to home, shows a toast.
 */
package com.heytap.lab.modules.home.ui

import android.app.Activity
import android.app.Application
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.heytap.lab.R
import com.heytap.lab.modules.home.HomeTests
import com.heytap.lab.modules.home.HomeTests.until
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Sharing a card from its share sheet: the link copied, the system's share, WeChat when it is
 * missing, and QQ, whose completed share is thanked for.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ShareCardTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        HomeTests.startHome(app)
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    /** Opens the first card's share sheet and taps one of its entries. */
    private fun share(home: HomeActivity, entry: String) {
        // 600 ms of real time before the tap, as in the other card tests.
        Thread.sleep(600)
        (home.supportFragmentManager.findFragmentById(R.id.content_view) as HomeFragment).getItemHolder(0)!!.share.performClick()
        until("the share sheet") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val found = ArrayList<View>()
        // Searches only the sheet's window; single() fails unless exactly one view carries the
        // text.
        ShadowDialog.getLatestDialog().window!!.decorView.findViewsWithText(found, entry, View.FIND_VIEWS_WITH_TEXT)
        found.single().performClick()
        // Each call waits for the sheet to close, so the next call opens a fresh one.
        until("the sheet closes") { ShadowDialog.getLatestDialog()?.isShowing != true }
    }

    @Test
    fun theShareSheetCopiesTheLinkSharesThroughTheSystemAndQQ() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        until("the cards") { home.findViewById<ViewPager2>(R.id.view_pager).adapter!!.itemCount == 3 }

        share(home, "Copy link")
        val clip = app.getSystemService(ClipboardManager::class.java).primaryClip!!
        assertEquals("https://lab.example/ringtone", clip.getItemAt(0).text.toString())
        assertEquals("Link copied", ShadowToast.getTextOfLatestToast())

        share(home, "More")
        val chooser = shadowOf(home).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.action)
        // The chooser wraps the send intent in EXTRA_INTENT, and the link travels as that intent's
        // EXTRA_TEXT.
        val send = chooser.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("https://lab.example/ringtone", send.getStringExtra(Intent.EXTRA_TEXT))

        share(home, "WeChat")
        // No WeChat activity is registered in the shadow package manager, so this share is
        // expected to end in a toast.
        until("the toast") { ShadowToast.getTextOfLatestToast() == "The app to share with is not installed" }

        // With QQ on the device, QQ's share page opens; its result comes back to home
        val qq = ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.SharePage")
        shadowOf(app.packageManager).addActivityIfNotPresent(qq)
        // The ACTION_SEND filter with the default category lets an intent aimed at QQ's package
        // resolve to this activity.
        shadowOf(app.packageManager).addIntentFilterForActivity(qq, IntentFilter(Intent.ACTION_SEND).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        share(home, "QQ")
        val page = shadowOf(home).nextStartedActivityForResult
        assertEquals("com.tencent.mobileqq", page.intent.`package`)
        assertEquals("https://lab.example/ringtone", page.intent.getStringExtra("targetUrl"))
        // Delivers RESULT_OK to home as if QQ's page had returned; the Shared toast comes from
        // handling that result.
        shadowOf(home).receiveResult(page.intent, Activity.RESULT_OK, Intent())
        assertEquals("Shared", ShadowToast.getTextOfLatestToast())
    }
}
