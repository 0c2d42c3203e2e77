/*
 * Writes a pack of 25 tracks by hand, registers each file with the media extractor through
 * MediaFeed, adds the success marker, and decodes the pack through RingtoneResManager. The
 * callback must fire exactly once, with true and 0. The marker must produce no .pcm file, and
 * audioEdit.info must report the duration, byte length and rate of the one shortened track.
 */
package com.heytap.lab.ringtone.edit

import com.heytap.lab.ringtone.MediaFeed
import com.heytap.lab.ringtone.RingtoneHost
import com.heytap.lab.ringtone.RingtonePaths
import com.heytap.lab.ringtone.RingtoneTestApp
import com.heytap.lab.stub.RingtoneRoutes
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.util.Properties

/**
 * Decoding an unzipped pack: its unzip marker is no track, and the edit info keeps the shortest
 * track, its duration in milliseconds.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = RingtoneTestApp::class)
class RingtoneResManagerTest {

    @Test
    fun aPackDecodesToTheShortestTrackInMillisecondsAndSkipsItsMarker() = runBlocking {
        RingtoneHost.setUp()
        val pack = File(RingtonePaths.ringtoneResourcesDir, "Short").apply { mkdirs() }
        // Rows and columns 0..4 give 25 files, t00.wav to t44.wav, and only t44 is shortened.
        for (row in 0..4) for (k in 0..4) {
            // One track of one second (16-bit stereo at 8 kHz), the others of two.
            val wav = RingtoneRoutes.wav(440.0, 1.0, 0.0).let { if (row == 4 && k == 4) shorten(it, 8000 * 4) else it }
            File(pack, "t$row$k.wav").writeBytes(wav)
            // Registered at the same path the file was written to. For t44, MediaFeed computes
            // 32000 bytes / (2 × 2 channels) × 1,000,000 / 8000 = 1,000,000 µs, which is one
            // second.
            MediaFeed.wav(DataSource.toDataSource(File(pack, "t$row$k.wav").path), wav)
        }
        File(pack, "success").createNewFile()
        val manager = RingtoneResManager.instance

        val results = mutableListOf<Pair<Boolean, Int>>()
        assertTrue(manager.decodeRingtoneRes(manager.defaultRingtone, 2, pack.path) { ok, code -> results.add(ok to code) })

        assertEquals(listOf(true to 0), results)
        val decoded = File(RingtonePaths.getDecodesDir(), "Short")
        assertFalse(File(decoded, "success.pcm").exists())
        assertEquals(25, decoded.list()!!.count { it.endsWith(".pcm") })
        val info = Properties().apply { File(decoded, "audioEdit.info").inputStream().use { load(it) } }
        assertEquals("1000", info.getProperty("duration"))
        // 32000 is 8000 × 4, the data bytes kept for t44.
        assertEquals("32000", info.getProperty("fileLength"))
        assertEquals("8000", info.getProperty("sampleRate"))
    }

    private fun shorten(wav: ByteArray, dataBytes: Int): ByteArray {
        val out = wav.copyOf(44 + dataBytes)
        // Offset 4 holds the RIFF chunk size, which is 36 plus the data; offset 40 holds the data
        // size, which MediaFeed.fileDescriptors also reads.
        java.nio.ByteBuffer.wrap(out).order(java.nio.ByteOrder.LITTLE_ENDIAN).putInt(4, 36 + dataBytes).putInt(40, dataBytes)
        return out
    }
}
