package com.heytap.lab.ringtone

import android.media.MediaFormat
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.io.FileInputStream
import java.util.zip.ZipInputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Feeds Robolectric's media extractor the way a device's WAV extractor and raw decoder would: the
 * PCM after a file's 44-byte header, as one audio/raw track with the header's rate, channels and
 * duration.
 */
object MediaFeed {

    fun wav(source: DataSource, bytes: ByteArray) {
        val header = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
        val channels = header.getShort(22).toInt()
        val rate = header.getInt(24)
        val pcm = bytes.copyOfRange(44, bytes.size)
        val format = MediaFormat.createAudioFormat("audio/raw", rate, channels)
        format.setLong(MediaFormat.KEY_DURATION, pcm.size / (2L * channels) * 1_000_000L / rate)
        ShadowMediaExtractor.addTrack(source, format, pcm)
    }

    /**
     * WAV files opened through a file descriptor (the bundled assets, at their offset in the app's
     * package) are read from it when the extractor is pointed at them.
     */
    fun fileDescriptors() {
        DataSource.setFileDescriptorTransform { fd, offset ->
            val channel = FileInputStream(fd).channel
            val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
            channel.read(header, offset)
            val bytes = ByteBuffer.allocate(44 + header.getInt(40))
            channel.read(bytes, offset)
            val key = "fd@$offset"
            wav(DataSource.toDataSource(key), bytes.array())
            key
        }
    }

    /** The tracks of a zipped pack, by the paths they will have once unzipped into dir. */
    fun pack(zip: ByteArray, dir: File) {
        ZipInputStream(zip.inputStream()).use { entries ->
            generateSequence { entries.nextEntry }.forEach { wav(DataSource.toDataSource(File(dir, it.name).path), entries.readBytes()) }
        }
    }
}
