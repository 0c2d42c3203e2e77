/*
 * Streams 16-bit PCM bytes to a file and writes the 44-byte RIFF/WAVE header describing them.
 * begin sets the target stream and resets the byte count. writePcm appends bytes and adds to that
 * count, and finish flushes and closes the stream. writeHeader builds sizes from the count
 * gathered so far, so it describes all the audio only once every writePcm call has run. It writes
 * to the stream passed to it, not to the one given to begin.
 */
package com.heytap.lab.ringtone.edit

import com.heytap.lab.utils.OLabLogger
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

class AudioEncoder {
    /**
     * Counts bytes written, not samples, and supplies the data-chunk size in the header.
     */
    private var sampleCount = 0
    private var outputStream: FileOutputStream? = null
    var volume: Float = 1f

    fun begin(fos: FileOutputStream) {
        sampleCount = 0
        outputStream = fos
    }

    fun writePcm(encodeData: ByteArray, length: Int) {
        try {
            outputStream?.write(encodeData, 0, length)
            // The count grows only after a successful write, since a failed write throws before
            // this line.
            sampleCount += length
        } catch (e: IOException) {
            // Write errors are logged and swallowed, so the caller keeps going and the count skips
            // the lost bytes.
            OLabLogger.error(
                "AudioEncoder",
                "writeWaveData ${e.message} length=$length encodeData=$encodeData"
            )
        }
    }

    fun finish() {
        try {
            outputStream?.flush()
            outputStream?.close()
            OLabLogger.warn("AudioEncoder", "saveWave OKKKKKKKKKKKKKKKKKKKKK")
        } catch (e: IOException) {
            // Close errors are logged only and never reach the caller.
            OLabLogger.error("AudioEncoder", "saveWave ${e.message}")
        }
    }

    @Throws(IOException::class)
    fun writeHeader(out: OutputStream, sampleRate: Int, channels: Int = 2) {
        OLabLogger.warn("AudioEncoder", "writeHeader mSampleCount = $sampleCount")
        // The RIFF size is the data size plus 36, which is the 44 header bytes minus the 8 bytes
        // of the "RIFF" tag and size field. The byte rate for 44100 Hz stereo is 44100*16*2/8 =
        // 176400.
        writeRiffHeader(
            out,
            sampleCount,
            sampleCount + 36,
            sampleRate,
            channels,
            sampleRate * 16 * channels / 8
        )
    }

    @Throws(IOException::class)
    private fun writeRiffHeader(
        os: OutputStream,
        totalAudioLen: Int,
        totalDataLen: Int,
        longSampleRate: Int,
        channels: Int,
        byteRate: Int
    ) {
        val header = ByteArray(44)
        header[0] = 'R'.code.toByte() // RIFF
        header[1] = 'I'.code.toByte()
        header[2] = 'F'.code.toByte()
        header[3] = 'F'.code.toByte()
        // Multi-byte fields are stored little-endian, lowest byte first, as the WAV layout
        // requires.
        header[4] = (totalDataLen and 0xff).toByte()
        header[5] = (totalDataLen shr 8 and 0xff).toByte()
        header[6] = (totalDataLen shr 16 and 0xff).toByte()
        header[7] = (totalDataLen shr 24 and 0xff).toByte()
        header[8] = 'W'.code.toByte() // WAVE
        header[9] = 'A'.code.toByte()
        header[10] = 'V'.code.toByte()
        header[11] = 'E'.code.toByte()
        header[12] = 'f'.code.toByte() // 'fmt '
        header[13] = 'm'.code.toByte()
        header[14] = 't'.code.toByte()
        header[15] = ' '.code.toByte()
        header[16] = 16 // 4 bytes: size of 'fmt ' chunk
        // The fmt chunk size of 16 matches plain PCM, which carries no extra format bytes.
        header[17] = 0
        header[18] = 0
        header[19] = 0
        header[20] = 1 // format = 1
        header[21] = 0
        // Only the low byte of the channel count is stored; the high byte stays 0.
        header[22] = channels.toByte()
        header[23] = 0
        header[24] = (longSampleRate and 0xff).toByte()
        header[25] = (longSampleRate shr 8 and 0xff).toByte()
        header[26] = (longSampleRate shr 16 and 0xff).toByte()
        header[27] = (longSampleRate shr 24 and 0xff).toByte()
        header[28] = (byteRate and 0xff).toByte()
        header[29] = (byteRate shr 8 and 0xff).toByte()
        header[30] = (byteRate shr 16 and 0xff).toByte()
        header[31] = (byteRate shr 24 and 0xff).toByte()
        // Block align is the bytes per frame, 4 for 16-bit stereo; the 16 in this line and in bits
        // per sample must match the PCM actually written.
        header[32] = (channels * 16 / 8).toByte() // block align
        header[33] = 0
        header[34] = 16 // bits per sample
        header[35] = 0
        header[36] = 'd'.code.toByte() //data
        header[37] = 'a'.code.toByte()
        header[38] = 't'.code.toByte()
        header[39] = 'a'.code.toByte()
        header[40] = (totalAudioLen and 0xff).toByte()
        header[41] = (totalAudioLen shr 8 and 0xff).toByte()
        header[42] = (totalAudioLen shr 16 and 0xff).toByte()
        header[43] = (totalAudioLen shr 24 and 0xff).toByte()

        os.write(header, 0, 44)
    }

    companion object
}
