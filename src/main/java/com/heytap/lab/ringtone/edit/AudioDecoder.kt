/*
 * Decodes the first track of a media file or asset into raw PCM byte chunks using MediaExtractor
 * and MediaCodec. One of the two start methods hands a source to the extractor and then calls
 * configureCodec, which reads the track format, fills sampleRate, channel and duration, and starts
 * a decoder. The caller then calls readDecodedData repeatedly until isFinished is true. Each call
 * feeds at most one compressed sample in and takes at most one decoded buffer out. The flags
 * inputEnded and decodeFinished carry progress between calls, and release frees the codec and
 * extractor at the end.
 */
package com.heytap.lab.ringtone.edit

import android.content.res.AssetFileDescriptor
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import com.heytap.lab.utils.OLabLogger
import java.io.IOException

class AudioDecoder {

    /**
     * Becomes true when a decoded buffer carries the end-of-stream flag, or when the output
     * dequeue returns a negative code not handled by name.
     */
    val isFinished
        get() = decodeFinished

    var sampleRate = 0
        private set
    var channel = 0
        private set
    var duration = 0L
        private set
    /**
     * Total decoded PCM bytes; stays 0 until the end-of-stream output buffer has been read.
     */
    var fileLength = 0
        private set

    private val extractor = MediaExtractor()
    private var codec: MediaCodec? = null
    private var bufferInfo: MediaCodec.BufferInfo? = null

    private var inputEnded = false
    private var decodeFinished = false
    private var totalBytesRead = 0

    @Throws(IOException::class)
    fun startDecodeFile(fileName: String) {
        try {
            extractor.setDataSource(fileName)
        } catch (e: Exception) {
            OLabLogger.error("AudioDecoder", "startDecode wrong ${e.message}")
            // Any other failure is wrapped, so callers only have to catch IOException.
            throw if (e is IOException) e else IOException(e.message, e)
        }
        configureCodec(extractor)
    }

    @Throws(IOException::class)
    fun startDecodeAsset(afd: AssetFileDescriptor) {
        try {
            extractor.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
            afd.close()
        } catch (e: Exception) {
            OLabLogger.error("AudioDecoder", "startDecode wrong ${e.message}")
            throw if (e is IOException) e else IOException(e.message, e)
        }
        configureCodec(extractor)
    }

    @Throws(IOException::class)
    fun configureCodec(dataExtractor: MediaExtractor) {
        // Progress is reset before each configuration, so a new source starts with no leftover
        // end-of-stream state.
        inputEnded = false
        decodeFinished = false
        totalBytesRead = 0
        val trackFormat = dataExtractor.getTrackFormat(0)
        when (val mime = trackFormat.getString(MediaFormat.KEY_MIME)) {
            // With no MIME type, no codec is created, so readDecodedData does no work and returns
            // null.
            null -> {}
            else -> {
                if (mime.startsWith("audio/")) {
                    OLabLogger.warn("AudioDecoder", "format \uff1a$trackFormat")
                    dataExtractor.selectTrack(0)
                    sampleRate = trackFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE)
                    channel = trackFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
                    // KEY_DURATION is in microseconds; the log divides by 1000000 to show whole
                    // seconds, so 185500000 logs as 185.
                    duration = trackFormat.getLong(MediaFormat.KEY_DURATION)
                    OLabLogger.warn("AudioDecoder", "length:${duration / 1000000}")
                }
                // The decoder is created from the MIME type even when the track is not audio; the
                // audio fields are only filled for "audio/" types.
                codec = MediaCodec.createDecoderByType(mime)
                codec?.configure(trackFormat, null, null, 0)
                if (codec == null) {
                    OLabLogger.error("AudioDecoder", "Can't find video info");
                    return
                }
                codec?.start()
                // The output half of readDecodedData runs only when both codec and bufferInfo are
                // set.
                bufferInfo = MediaCodec.BufferInfo()
            }
        }
    }

    /**
     * Returns one chunk of decoded PCM, or null when this call produced no data, such as on a
     * format change, a timeout or an empty dequeue.
     */
    fun readDecodedData(): ByteArray? {
        if (!inputEnded) {
            // The timeout is 1000 microseconds; with no codec the index is -1, so nothing is fed.
            val inputIndex = codec?.dequeueInputBuffer(1000) ?: -1
            if (inputIndex >= 0) {
                val inputBuffer = codec?.getInputBuffer(inputIndex)
                if (inputBuffer != null) {
                    val readSampleData = extractor.readSampleData(inputBuffer, 0)
                    // A negative size means the extractor has no samples left, so an empty buffer
                    // flagged end-of-stream is queued once and feeding stops.
                    if (readSampleData < 0) {
                        OLabLogger.warn("AudioDecoder", "InputBuffer BUFFER_FLAG_END_OF_STREAM");
                        inputEnded = true
                        codec?.queueInputBuffer(
                            inputIndex,
                            0,
                            0,
                            0,
                            MediaCodec.BUFFER_FLAG_END_OF_STREAM
                        )
                    } else {
                        codec?.queueInputBuffer(inputIndex, 0, readSampleData, extractor.sampleTime, 0)
                        // Advancing after queueing makes the next call read the next sample;
                        // sampleTime gives the buffer its presentation time.
                        extractor.advance()
                    }
                }
            }
        }

        var outByteArray: ByteArray? = null
        if (bufferInfo != null && codec != null) {
            when (val outputIndex = codec?.dequeueOutputBuffer(bufferInfo!!, 1000L) ?: return null) {
                MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                    OLabLogger.warn("AudioDecoder", "output format ${codec?.outputFormat}")
                }
                MediaCodec.INFO_TRY_AGAIN_LATER -> {
                    OLabLogger.warn("AudioDecoder", "try again")
                }
                MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED -> {
                    OLabLogger.warn(
                        "AudioDecoder",
                        "Skip handling MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED"
                    )
                }
                else -> {
                    if (outputIndex >= 0) {
                        val outputBuffer = codec?.getOutputBuffer(outputIndex)
                        if (outputBuffer != null) {
                            // The array is sized from bufferInfo.size, so each chunk holds exactly
                            // the bytes the decoder reported.
                            outByteArray = ByteArray(bufferInfo!!.size)
                            totalBytesRead += bufferInfo!!.size
                            outputBuffer.get(outByteArray)
                            outputBuffer.clear()
                        }
                        // The buffer is handed back to the codec after copying, so it can be
                        // reused for later output.
                        codec?.releaseOutputBuffer(outputIndex, false);
                        if (bufferInfo!!.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                            OLabLogger.warn("AudioDecoder", "Sum size read  $totalBytesRead");
                            fileLength = totalBytesRead;
                            decodeFinished = true
                        }
                    } else {
                        // Any other negative code ends decoding, and fileLength is left unset.
                        decodeFinished = true
                        inputEnded = true
                    }
                }
            }
        }
        return outByteArray
    }


    /**
     * The extractor is released unconditionally, so this instance cannot be started again
     * afterwards.
     */
    fun release() {
        codec?.stop()
        codec?.release()
        codec = null
        extractor.release()
    }

    companion object
}
