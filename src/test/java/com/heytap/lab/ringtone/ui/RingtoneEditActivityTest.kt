/*
 * Runs RingtoneEditActivity, with the statement skipped, on RingtoneHost's device, where a
 * DistantSilence pack is already unzipped but not decoded. Every buffer the audio tracks write is
 * copied into played, so tests judge playback by how many buffers arrive, how large they are and
 * how loud they are. Tests drag the editor and the speed bar with synthetic touches, tap library
 * items to download or decode packs, record from a scripted microphone, save through the media
 * store, and press volume keys in the record panel. setUp waits for playback before each test, and
 * tearDown unregisters the static listener and microphone source.
 */
package com.heytap.lab.ringtone.ui

import android.Manifest
import android.content.Intent
import android.media.AudioManager
import android.os.Environment
import android.provider.MediaStore
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.garberex.appcompat.dialog.panel.COUIBottomSheetDialogFragment
import com.heytap.lab.data.decision.UserPrefs
import com.heytap.lab.ringtone.R
import com.heytap.lab.ringtone.RingtoneHost
import com.heytap.lab.ringtone.RingtoneHost.MediaStoreProvider
import com.heytap.lab.ringtone.RingtonePaths
import com.heytap.lab.ringtone.RingtoneTestApp
import com.heytap.lab.ringtone.adapter.RingtoneInfoMineAdapter
import com.heytap.lab.ringtone.adapter.RingtoneInfoViewHolder
import com.heytap.lab.ringtone.databinding.ItemRingtoneInfoBinding
import com.heytap.lab.ringtone.edit.RingtoneResManager
import com.heytap.lab.ringtone.utils.DownloadWorker
import com.heytap.lab.ringtone.utils.RingtoneStorage
import com.heytap.lab.stub.LabServer
import com.heytap.lab.stub.RingtoneRoutes
import com.heytap.lab.ui.PrivacyStatementDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Collections
import java.util.concurrent.atomic.AtomicInteger

/**
 * The ringtone screen as the dispatch screens open it: the ease pack decoded and playing, the
 * editor, the library downloads, the record panel and generate.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = RingtoneTestApp::class, qualifiers = "w360dp-h760dp-xhdpi")
class RingtoneEditActivityTest {

    /**
     * The audio listener adds to this list while the test thread reads it, so access goes through
     * a synchronized list.
     */
    private val played = Collections.synchronizedList(mutableListOf<ByteArray>())
    /**
     * Keeps a copy of each buffer, so later use of the written array cannot change what was
     * stored.
     */
    private val listener = ShadowAudioTrack.OnAudioDataWrittenListener { _, data, _ -> played.add(data.clone()) }
    /**
     * Reassigned by theCardsRouteSkipsTheStatementWithTheFlagAsText, so tearDown destroys
     * whichever screen is current.
     */
    private lateinit var screen: ActivityController<RingtoneEditActivity>

    @Before
    fun setUp() {
        RingtoneHost.setUp()
        // One pack was fetched and unzipped before, and not decoded.
        val zip = File(RingtonePaths.ringtoneResourcesDir, "DistantSilence.zip").apply { parentFile!!.mkdirs() }
        zip.writeBytes(RingtoneRoutes.pack("DistantSilence"))
        // Unzips only and decodes nothing; anUnzippedPackIsDecodedWhenPicked and
        // aDecodeThatFailsStopsItsProgress rely on this.
        RingtoneStorage.unzipRingtone(zip.path)
        // Registered before the screen starts, so its first buffers are counted.
        ShadowAudioTrack.addAudioDataListener(listener)
        screen = Robolectric.buildActivity(RingtoneEditActivity::class.java, Intent().putExtra("skip_ringtone_statement", true)).setup()
        // Each test starts with the screen already playing, that is, after more than three buffers
        // are written.
        assertTrue(RingtoneHost.waitFor { played.size > 3 })
    }

    @After
    fun tearDown() {
        // The listener registry and the record source are static, so leaving them set would carry
        // over into the next test.
        ShadowAudioTrack.removeAudioDataListener(listener)
        ShadowAudioRecord.clearSource()
        screen.pause().stop().destroy()
    }

    @Test
    fun theEasePackIsDecodedAndPlaysFollowingTheGridAndTheSpeed() {
        val decoded = File(RingtonePaths.getDecodesDir(), "Ease")
        assertEquals(25, decoded.list { _, name -> name.endsWith(".wav.pcm") }!!.size)
        assertTrue(File(decoded, "audioEdit.info").readText().contains("duration=2000"))
        // The grid starts at its centre, where three of the row's five instruments play.
        assertEquals(2, RingtoneResManager.instance.gridX)
        val centre = loudness()
        // Dragging the circle to the right edge ("abundant") brings in all five instruments.
        val edit = screen.get().binding.ringtoneEditEdit
        // Drags from the centre to the right edge at the same height, so only gridX should change.
        drag(edit, edit.width / 2f, edit.height / 2f, edit.width.toFloat(), edit.height / 2f)
        assertEquals(4, RingtoneResManager.instance.gridX)
        // The mean absolute sample value must rise by at least 30% over the centre's.
        assertTrue(loudness() > centre * 1.3)
        // The speed bar at its fast end plays the same music in shorter blocks.
        val speed = screen.get().binding.ringtoneEditSpeed
        drag(speed, speed.width / 2f, speed.height / 2f, speed.width.toFloat(), speed.height / 2f)
        assertEquals(110, RingtoneResManager.instance.speed)
        played.clear()
        assertTrue(RingtoneHost.waitFor { played.size > 3 })
        // The buffer must be shorter than the 3528-byte block that a normal pass is cut into, as
        // the save test counts.
        assertTrue(played.last().size < 3528)
    }

    @Test
    fun aLibraryPackIsDownloadedUnzippedAndDecoded() {
        val grid = screen.get().libraryFragment!!.requireView().findViewById<RecyclerView>(R.id.ringtone_library_grid)
        assertTrue(RingtoneHost.waitFor { grid.findViewHolderForAdapterPosition(1) != null })
        // There are 11 library items, and position 1 is the ChaseDream pack the next lines expect.
        assertEquals(11, grid.adapter!!.itemCount)

        val item = grid.findViewHolderForAdapterPosition(1) as RingtoneInfoViewHolder
        (item.binding as ItemRingtoneInfoBinding).itemRingtoneRoot.performClick()

        val decoded = File(RingtonePaths.getDecodesDir(), "ChaseDream")
        // Download, unzip and decode all finish before the info file exists, hence the 40-second
        // limit.
        assertTrue(RingtoneHost.waitFor(40) { File(decoded, "audioEdit.info").exists() })
        // The server log shows that the zip was fetched over the network.
        assertTrue(LabServer.received.any { it.path == "/ring/ChaseDream.zip" })
        assertTrue(File(RingtonePaths.ringtoneResourcesDir, "ChaseDream/success").exists())
        // The unzip marker is not a track.
        assertEquals(25, decoded.list()!!.count { it.endsWith(".pcm") })
    }

    @Test
    fun anUnzippedPackIsDecodedWhenPicked() {
        val info = File(RingtonePaths.getDecodesDir(), "DistantSilence/audioEdit.info")
        // Two seconds of running show that the unzipped pack is not decoded until it is picked.
        RingtoneHost.waitFor(2) { false }
        assertFalse(info.exists())

        val grid = screen.get().libraryFragment!!.requireView().findViewById<RecyclerView>(R.id.ringtone_library_grid)
        // Position 2 is DistantSilence, the pack unzipped in setUp.
        val item = grid.findViewHolderForAdapterPosition(2) as RingtoneInfoViewHolder
        (item.binding as ItemRingtoneInfoBinding).itemRingtoneRoot.performClick()
        assertTrue(RingtoneHost.waitFor { info.exists() })
    }

    @Test
    fun aDecodeThatFailsStopsItsProgress() {
        RingtoneHost.waitFor(2) { false }
        // 100 MB free, less than the 400 MB a decode needs
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 shl 20, 25600, 25600)
        val posts = AtomicInteger()
        // Counts every value posted for library position 2, the DistantSilence item.
        DownloadWorker.liveDataByPosition[2]!!.observeForever { posts.incrementAndGet() }
        screen.get().viewModel.decodeRingtoneRes("DistantSilence", 2)
        RingtoneHost.waitFor(2) { false }
        // The count after two seconds must hold for one more second, so the failed decode posts no
        // further progress.
        val seen = posts.get()
        RingtoneHost.waitFor(1) { false }
        assertEquals(seen, posts.get())
    }

    @Test
    fun aVoiceIsRecordedOverTheRingtoneAndMixedIn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // A microphone that hears a steady hum, in real time.
        ShadowAudioRecord.setSourceProvider {
            object : ShadowAudioRecord.AudioRecordSource {
                override fun readInShortArray(audioData: ShortArray, offsetInShorts: Int, sizeInShorts: Int, isBlocking: Boolean): Int {
                    // Sleeps sizeInShorts / 8000 seconds (800 shorts take 100 ms), so samples
                    // arrive at 8000 per second.
                    Thread.sleep(sizeInShorts * 1000L / 8000)
                    // A square wave with a period of 16 samples: eight at +4000, then eight at
                    // -4000.
                    for (i in 0 until sizeInShorts) audioData[offsetInShorts + i] = (if (i % 16 < 8) 4000 else -4000).toShort()
                    return sizeInShorts
                }
            }
        }
        screen.get().binding.ringtoneLlRecord.performClick()
        val record = recordFragment()
        record.requireView().findViewById<View>(R.id.ringtone_record_button).performClick()
        val viewModel = screen.get().viewModel
        // The take stops by itself once it is as long as the two-second ringtone.
        assertTrue(RingtoneHost.waitFor(10) { viewModel.recordResultLiveData.value == RingtoneRecordFragment.RecordState.STOP })
        val voice = File(RingtonePaths.getDecodesDir(), "Ease/voice.pcm")
        assertTrue(voice.length() > 8000 * 4)

        record.requireView().findViewById<View>(R.id.ringtone_record_finish).performClick()
        assertEquals(RingtoneRecordFragment.RecordState.FINISH, viewModel.recordResultLiveData.value)
        assertTrue(RingtoneResManager.instance.isRecordEditMode)
        // The 25 pack tracks plus the voice.
        assertEquals(26, RingtoneResManager.instance.defaultRingtone.maxInstrumentNum)
        assertTrue(RingtoneHost.waitFor { screen.get().binding.ringtoneEditVolume.visibility == View.VISIBLE })
        // The ringtone plays again with the voice as its 26th track.
        played.clear()
        assertTrue(RingtoneHost.waitFor { played.size > 3 })
        assertTrue(voice.exists())
    }

    @Test
    fun theEditedRingtoneIsSavedAsWavAndShownInMine() {
        screen.get().binding.ringtoneBtnGenerate.performClick()
        assertTrue(RingtoneHost.waitFor { screen.get().viewModel.saveResultLiveData.value?.succeed == true })
        val row = MediaStoreProvider.rows.values.single()
        assertEquals("Music/LabRingtones", row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
        val wav = MediaStoreProvider.files.values.single().readBytes()
        val header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN)
        assertEquals("RIFF", String(wav, 0, 4))
        // Offset 24 of a WAV header holds the sample rate.
        assertEquals(8000, header.getInt(24))
        // One pass of the two seconds, in whole 3528-byte blocks.
        assertEquals(18 * 3528, header.getInt(40))
        // The data size field equals the bytes written after the 44-byte header: 18 × 3528 =
        // 63504.
        assertEquals(wav.size - 44, header.getInt(40))

        assertEquals(1, screen.get().binding.ringtoneLibraryViewPagerTabLayout.currentItem)
        val mine = screen.get().mineFragment!!.requireView().findViewById<RecyclerView>(R.id.ringtone_mine_grid)
        // itemCount is 2 for one saved ringtone; the next test finds a single entry in the differ
        // list at this same count.
        assertTrue(RingtoneHost.waitFor { mine.adapter?.itemCount == 2 })
        // The card makes room for the rows the grid is given: the first one is not under the tabs.
        assertTrue(RingtoneHost.waitFor { mine.top >= 0 })
    }

    @Test
    fun aSaveWithoutUseIsNamedAndColouredAfterTheRingtoneThatPlays() {
        val grid = screen.get().libraryFragment!!.requireView().findViewById<RecyclerView>(R.id.ringtone_library_grid)
        val item = (grid.findViewHolderForAdapterPosition(2) as RingtoneInfoViewHolder).binding as ItemRingtoneInfoBinding
        // The first tap decodes the unzipped pack, the second plays it.
        item.itemRingtoneRoot.performClick()
        assertTrue(RingtoneHost.waitFor { File(RingtonePaths.getDecodesDir(), "DistantSilence/audioEdit.info").exists() })
        item.itemRingtoneRoot.performClick()
        // resFullDir ending in DistantSilence shows that the second tap switched playback to that
        // pack.
        assertTrue(RingtoneHost.waitFor { RingtoneResManager.instance.resFullDir!!.endsWith("DistantSilence") })

        screen.get().binding.ringtoneBtnGenerate.performClick()
        val mine = screen.get().mineFragment!!.requireView().findViewById<RecyclerView>(R.id.ringtone_mine_grid)
        assertTrue(RingtoneHost.waitFor { mine.adapter?.itemCount == 2 })
        val saved = (mine.adapter as RingtoneInfoMineAdapter).differ.currentList.single()
        // The name follows the playing pack, with its folder name DistantSilence shown as Distant
        // Silence.
        assertTrue(saved.name.startsWith("Distant Silence"))
        assertEquals(listOf("#78A0C8", "#3F5A75"), listOf(saved.titleColor, saved.contentColor))
    }

    @Test
    fun theCardsRouteSkipsTheStatementWithTheFlagAsText() {
        // Destroys setUp's screen, so only the new one plays and shows dialogs.
        screen.pause().stop().destroy()
        // The statement is not agreed yet; the card's route sends the flag as the query text.
        GlobalContext.get().koin.get<UserPrefs>().ctaStatus = true
        played.clear()
        // The extra is the String true rather than a Boolean, the form a route's query text gives.
        screen = Robolectric.buildActivity(RingtoneEditActivity::class.java, Intent().putExtra("skip_ringtone_statement", "true")).setup()
        assertTrue(RingtoneHost.waitFor { played.size > 3 })
        // No statement dialog appears, although ctaStatus is true.
        assertTrue(ShadowDialog.getShownDialogs().none { it is PrivacyStatementDialog })
    }

    @Test
    fun aVolumeKeyPressInTheRecordPanelStepsTheMusicVolumeOnce() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        screen.get().binding.ringtoneLlRecord.performClick()
        recordFragment()
        RingtoneHost.waitFor(1) { false }
        val dialog = (screen.get().recordPanelFragment as COUIBottomSheetDialogFragment).dialog!!
        val audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager::class.java)
        // The music stream starts at 5, so one step lands on 4.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0)

        // One press is a down event and an up event; the volume must change once, not once per
        // event.
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN))
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN))

        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
    }

    private fun recordFragment(): RingtoneRecordFragment {
        val panel = screen.get().recordPanelFragment as COUIBottomSheetDialogFragment
        // Waits for the panel's child fragment to appear before single() demands exactly one.
        RingtoneHost.waitFor { panel.childFragmentManager.fragments.isNotEmpty() }
        return panel.childFragmentManager.fragments.single() as RingtoneRecordFragment
    }

    /** Mean level of one pass of the two-second ringtone (18 blocks), once it has played. */
    private fun loudness(): Double {
        played.clear()
        // Forty buffers give the change just made time to reach playback before the last 18 are
        // read.
        assertTrue(RingtoneHost.waitFor { played.size > 40 })
        var sum = 0.0
        var count = 0
        // Only the last pass counts, so buffers from before the change do not dilute the mean.
        for (chunk in played.takeLast(18)) {
            val samples = ByteBuffer.wrap(chunk).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
            while (samples.hasRemaining()) {
                // Buffers hold little-endian 16-bit samples; their mean absolute value stands for
                // loudness.
                sum += Math.abs(samples.get().toInt())
                count++
            }
        }
        return sum / count
    }

    private fun drag(view: View, fromX: Float, fromY: Float, toX: Float, toY: Float) {
        // The view's position on screen gives the events raw coordinates in screen space.
        val location = IntArray(2).also { view.getLocationOnScreen(it) }
        listOf(MotionEvent.ACTION_DOWN to (fromX to fromY), MotionEvent.ACTION_MOVE to (toX to toY), MotionEvent.ACTION_UP to (toX to toY))
            .forEach { (action, point) ->
                val event = MotionEvent.obtain(0, 0, action, location[0] + point.first, location[1] + point.second, 0)
                // offsetLocation moves getX and getY back to the view's own coordinates, while
                // getRawX and getRawY keep the screen position.
                event.offsetLocation(-location[0].toFloat(), -location[1].toFloat())
                view.dispatchTouchEvent(event)
            }
    }
}

