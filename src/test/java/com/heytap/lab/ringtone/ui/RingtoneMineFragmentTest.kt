/*
 * Drives the mine tab of RingtoneEditActivity under Robolectric, starting from one WAV file
 * written into the media store before the activity opens. setUp registers that file with the
 * fragment, shows the tab, waits for the grid to bind and then taps the first item; every test
 * starts from that selection. Each test then drives one bottom-navigation action and checks its
 * effect on the MediaPlayer shadows, the started intents, the media store, the saved-ringtone
 * table, the clipboard or the routes that RingtoneRoutes captured. Polling goes through
 * RingtoneHost.waitFor, and fixed sleeps keep taps outside the screen's 500 ms double-click
 * window.
 */
package com.heytap.lab.ringtone.ui

import android.content.ClipboardManager
import android.content.DialogInterface
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.garberex.appcompat.dialog.app.COUIAlertDialog
import com.garberex.appcompat.widget.navigation.COUINavigationView
import com.heytap.lab.LabConfig
import com.heytap.lab.data.db.AppDataBase
import com.heytap.lab.ringtone.R
import com.heytap.lab.ringtone.RingtoneHost
import com.heytap.lab.ringtone.RingtoneHost.MediaStoreProvider
import com.heytap.lab.ringtone.RingtonePaths
import com.heytap.lab.ringtone.RingtoneTestApp
import com.heytap.lab.ringtone.adapter.RingtoneInfoViewHolder
import com.heytap.lab.ringtone.databinding.ItemRingtoneInfoBinding
import com.heytap.lab.ringtone.utils.MediaStoreHelper
import com.heytap.lab.stub.RingtoneRoutes
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.util.concurrent.Executors

/**
 * The mine tab of the ringtone screen with one ringtone saved before: preview, set as the phone's
 * ringtone, delete, share as a link.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = RingtoneTestApp::class, qualifiers = "w360dp-h760dp-xhdpi")
class RingtoneMineFragmentTest {

    /**
     * Every MediaPlayer created during the test, paired with its shadow, in creation order. JUnit
     * builds a new instance for each test, so the list starts empty every time.
     */
    private val players = mutableListOf<Pair<MediaPlayer, ShadowMediaPlayer>>()
    private lateinit var screen: ActivityController<RingtoneEditActivity>
    /**
     * Content URI of the inserted media-store row; its last path segment is the row id that the
     * set-as test expects in the intent.
     */
    private lateinit var saved: Uri
    /**
     * The mine grid, looked up once in setUp and reused by the tests that wait on its item count.
     */
    private lateinit var grid: RecyclerView

    @Before
    fun setUp() {
        RingtoneHost.setUp()
        // Records each player as it is created, so the tests can find the preview player without
        // needing a reference from the fragment.
        ShadowMediaPlayer.setCreateListener { player, shadow -> players.add(player to shadow) }
        val app = RuntimeEnvironment.getApplication()
        // insert can return null, and `!!` makes setup fail at once rather than later with a
        // confusing error.
        saved = MediaStoreHelper.insert(app, File(RingtonePaths.labMusicDir, "Ease202601010000.wav"))!!
        // The row is filled with real WAV bytes from the test assets; the share test later
        // compares the uploaded object against these same bytes.
        app.contentResolver.openOutputStream(saved)!!.use { it.write(app.assets.open("ease/t22.wav").readBytes()) }
        // setup() takes the activity through create, start and resume, so mineFragment exists
        // before it is used.
        screen = Robolectric.buildActivity(RingtoneEditActivity::class.java, Intent().putExtra("skip_ringtone_statement", true)).setup()
        // The icon name and the two colours passed here come back in the shared page route. The
        // colours lose their '#', so "#3C8DFF,#1D4F99" becomes titleColor=3C8DFF and
        // contentColor=1D4F99.
        screen.get().mineFragment!!.updateAfterChanged(saved.toString(), "ic_ringtone_ease", "#3C8DFF,#1D4F99")
        screen.get().showMineFragment()
        grid = screen.get().mineFragment!!.requireView().findViewById(R.id.ringtone_mine_grid)
        // With one saved ringtone the grid holds two items. The delete test later expects one, so
        // only one of the two belongs to the saved file. The view holder for position 0 must also
        // be bound before it can be clicked.
        assertTrue(RingtoneHost.waitFor { grid.adapter?.itemCount == 2 && grid.findViewHolderForAdapterPosition(0) != null })
        // The double-click guard lets a tap through only 500 ms after the last one.
        Thread.sleep(600)
        // Selecting the saved item is what the tests build on: it starts the looping preview and
        // leads to the navigation items becoming enabled.
        val item = grid.findViewHolderForAdapterPosition(0) as RingtoneInfoViewHolder
        (item.binding as ItemRingtoneInfoBinding).itemRingtoneRoot.performClick()
    }

    @After
    fun tearDown() {
        // Takes the activity through to destroy, so its views and players do not carry over into
        // the next test's activity.
        screen.pause().stop().destroy()
    }

    @Test
    fun aSavedRingtoneIsListedAndPreviewed() {
        // The preview loops the saved file.
        assertTrue(RingtoneHost.waitFor { players.any { (player, shadow) -> shadow.state == ShadowMediaPlayer.State.STARTED && player.isLooping } })
        // If more than one player loops, the most recently created one is taken as the preview.
        val preview = players.last { it.first.isLooping }.second
        // toDataSource builds the same key that ShadowMediaPlayer stores for a (context, uri)
        // source, so equality shows the player was given the saved row's URI.
        assertEquals(DataSource.toDataSource(RuntimeEnvironment.getApplication(), saved), preview.dataSource)
        // Item 0 is the set-as action, as the next test shows by waiting on it before invoking
        // ringtone_mine_set_as.
        assertTrue(navigation().menu.getItem(0).isEnabled)
    }

    @Test
    fun theSettingsAppIsAskedToSetItAsTheRingtone() {
        // Set-as becomes usable only once item 0 is enabled.
        assertTrue(RingtoneHost.waitFor { navigation().menu.getItem(0).isEnabled })
        // Waits out the 500 ms tap guard again, because the item click in setUp counts as the last
        // tap.
        Thread.sleep(600)
        navigation().menu.performIdentifierAction(R.id.ringtone_mine_set_as, 0)
        // The settings activity may start after a delay, so the test peeks until it appears and
        // only then consumes it with nextStartedActivity.
        assertTrue(RingtoneHost.waitFor { shadowOf(screen.get()).peekNextStartedActivity() != null })
        val intent = shadowOf(screen.get()).nextStartedActivity
        assertEquals("com.android.settings", intent.`package`)
        assertEquals("com.oppo.music.set_ringtone", intent.action)
        // The audio_id extra must equal the media-store row id; a -1 would mean the extra was
        // missing.
        assertEquals(saved.lastPathSegment!!.toLong(), intent.getLongExtra("audio_id", -1))
    }

    @Test
    fun aDeletedRingtoneLeavesTheMediaStoreAndTheList() {
        // Item 2 is the delete action.
        assertTrue(RingtoneHost.waitFor { navigation().menu.getItem(2).isEnabled })
        navigation().menu.performIdentifierAction(R.id.ringtone_mine_delete, 0)
        (ShadowDialog.getLatestDialog() as COUIAlertDialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        // The confirmation's neutral button performs the delete, and the grid drops from two items
        // to one.
        assertTrue(RingtoneHost.waitFor { grid.adapter?.itemCount == 1 })
        // The media-store row inserted in setUp is gone as well as the list entry.
        assertTrue(MediaStoreProvider.rows.isEmpty())
        val dao = GlobalContext.get().koin.get<AppDataBase>().savedRingtoneDao()
        // The saved-ringtone table is read on another thread, and get() blocks until the list
        // returns. It must be empty, so the delete also removes the database record.
        assertTrue(Executors.newSingleThreadExecutor().submit<List<*>> { dao.getRingtones() }.get().isEmpty())
    }

    @Test
    fun aSavedRingtoneIsSharedAsALink() {
        // Item 1 is the share action.
        assertTrue(RingtoneHost.waitFor { navigation().menu.getItem(1).isEnabled })
        navigation().menu.performIdentifierAction(R.id.ringtone_mine_share, 0)
        // The first share asks the user to agree to the notice, then offers the channels.
        val notice = ShadowDialog.getLatestDialog() as COUIAlertDialog
        // Sleeps so the notice's button is not rejected by the double-click guard, since the share
        // tap was just made.
        Thread.sleep(600)
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // A different latest dialog means the channel picker has replaced the notice.
        assertTrue(RingtoneHost.waitFor { ShadowDialog.getLatestDialog() != notice })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.copy_link).performClick()

        val clipboard = screen.get().getSystemService(ClipboardManager::class.java)
        assertTrue(RingtoneHost.waitFor { clipboard.hasPrimaryClip() })
        // single() requires that exactly one page was uploaded; zero pages or several pages fail
        // here.
        val key = RingtoneRoutes.pages.keys.single()
        // The copied link is the configured base URL followed by ring/h5/ and the uploaded
        // object's key.
        assertEquals("${LabConfig.baseUrl}ring/h5/$key", clipboard.primaryClip!!.getItemAt(0).text.toString())
        // The object stored under that key holds the bytes of the one file in the media store,
        // which are the asset bytes written in setUp.
        assertArrayEquals(MediaStoreProvider.files.values.single().readBytes(), RingtoneRoutes.objects[key])
        // The page stored for the key holds an in-app dispatch route that carries the key, the
        // icon name and the two colours without '#'.
        assertEquals(
            "lab://dispatch/main?objectKey=$key&icon=ic_ringtone_ease&titleColor=3C8DFF&&contentColor=1D4F99",
            RingtoneRoutes.pages[key]
        )
    }

    /**
     * Looked up again on each call, so it always reads the menu state of the fragment's current
     * view.
     */
    private fun navigation() =
        screen.get().mineFragment!!.requireView().findViewById<COUINavigationView>(R.id.ringtone_mine_navigation_label)
}
