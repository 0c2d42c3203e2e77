package com.heytap.lab.ringtone.ui

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.heytap.lab.ringtone.R
import com.heytap.lab.ringtone.RingtoneHost
import com.heytap.lab.ringtone.RingtoneHost.MediaStoreProvider
import com.heytap.lab.ringtone.RingtoneTestApp
import com.heytap.lab.ringtone.adapter.RingtoneInfoMineAdapter
import com.heytap.lab.stub.RingtoneRoutes
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The lab://dispatch/main link: a shared ringtone received into the media store, and the
 * voice assistant's entry; both end on the ringtone screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = RingtoneTestApp::class, qualifiers = "w360dp-h760dp-xhdpi")
class DisPatchActivityTest {

    /**
     * The bundled ease track is both the served file and the bytes compared after the download.
     */
    private val wav by lazy { RuntimeEnvironment.getApplication().assets.open("ease/t12.wav").readBytes() }

    @Before
    fun setUp() {
        RingtoneHost.setUp()
    }

    private fun open(link: String) =
        Robolectric.buildActivity(DisPatchActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get()

    /** The server holds the shared file under the key; its link opens and starts the next screen. */
    private fun openShared(key: String): Pair<DisPatchActivity, Intent> {
        RingtoneRoutes.objects[key] = wav
        // The link has an empty parameter between titleColor and contentColor; the next test shows
        // that both colours still arrive.
        val screen = open("lab://dispatch/main?objectKey=$key&icon=ic_ringtone_ease&titleColor=3C8DFF&&contentColor=1D4F99")
        // The download runs in the background, so the test peeks without consuming until a start
        // appears; nextStartedActivity then takes it.
        assertTrue(RingtoneHost.waitFor { shadowOf(screen).peekNextStartedActivity() != null })
        return screen to shadowOf(screen).nextStartedActivity
    }

    @Test
    fun aSharedRingtoneIsDownloadedIntoTheMediaStoreAndOpened() {
        val (screen, next) = openShared("LabRingtoneShare_7")
        assertEquals(RingtoneEditActivity::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra("share", false))
        assertEquals("ic_ringtone_ease", next.getStringExtra("resId"))
        // Each colour gets a # and the two are joined by a comma: 3C8DFF and 1D4F99 give
        // #3C8DFF,#1D4F99.
        assertEquals("#3C8DFF,#1D4F99", next.getStringExtra("color"))
        // MediaStoreProvider.insert appends the row id to the uri, so the last segment is the key
        // into files.
        val id = Uri.parse(next.getStringExtra("uri")).lastPathSegment!!.toLong()
        assertArrayEquals(wav, MediaStoreProvider.files[id]!!.readBytes())
        assertTrue(screen.isFinishing)
    }

    @Test
    fun theRingtoneScreenOpensOnMineListingTheReceivedRingtone() {
        val next = openShared("LabRingtoneShare_8").second
        val screen = Robolectric.buildActivity(RingtoneEditActivity::class.java, next).setup()

        // The pager must move to index 1 by itself.
        assertTrue(RingtoneHost.waitFor { screen.get().binding.ringtoneLibraryViewPagerTabLayout.currentItem == 1 })
        val mine = screen.get().mineFragment!!.requireView().findViewById<RecyclerView>(R.id.ringtone_mine_grid)
        // Only the received ringtone may be listed, with the uri that the dispatch screen passed
        // as its path.
        assertTrue(RingtoneHost.waitFor { (mine.adapter as RingtoneInfoMineAdapter?)?.differ?.currentList?.map { it.path } == listOf(next.getStringExtra("uri")) })
        screen.pause().stop().destroy()
    }

    @Test
    fun aKeyTheServerDoesNotHoldEndsOnTheRetryButton() {
        val screen = open("lab://dispatch/main?objectKey=LabRingtoneShare_gone&icon=ic_ringtone_ease&titleColor=3C8DFF&&contentColor=1D4F99")

        val again = screen.findViewById<View>(R.id.again)
        assertTrue(RingtoneHost.waitFor { again.visibility == View.VISIBLE })
        // device() clears the rows, so an empty map shows that nothing was inserted for the
        // missing key.
        assertTrue(MediaStoreProvider.rows.isEmpty())
    }

    @Test
    fun theVoiceAssistantOpensTheRingtoneScreenAfterItsCard() {
        val screen = open("lab://dispatch/main?from=OVoiceSkill")

        // Runs the looper in real time for one second with a condition that never holds; this is a
        // pause, and nothing may have started by its end.
        RingtoneHost.waitFor(1) { false }
        assertEquals(null, shadowOf(screen).peekNextStartedActivity())
        assertTrue(RingtoneHost.waitFor { shadowOf(screen).peekNextStartedActivity() != null })
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(RingtoneEditActivity::class.java.name, next.component!!.className)
        // The flag comes as a Boolean here, while the edit test also passes it as the text true.
        assertTrue(next.getBooleanExtra("skip_ringtone_statement", false))
    }
}
