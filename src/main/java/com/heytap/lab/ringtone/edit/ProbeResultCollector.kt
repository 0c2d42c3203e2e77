package com.heytap.lab.ringtone.edit

import com.heytap.lab.utils.OLabLogger
import java.io.File
import kotlin.jvm.internal.Ref
import kotlin.math.min

internal class ProbeResultCollector(
    private val sampleRateHolder: Ref.IntRef,
    private val channelHolder: Ref.IntRef,
    private val durationHolder: Ref.LongRef,
    private val fileLengthHolder: Ref.IntRef,
    private val fileHolder: Ref.ObjectRef<File?>,
) {
    // The decode tasks report from a thread pool; one at a time, so no shorter track is lost.
    @Synchronized
    fun recordProbe(sampleRate: Int, channel: Int, duration: Long, fileLength: Int, file: File?) {
        // The decoder gives microseconds (MediaFormat.KEY_DURATION); whole milliseconds by
        // integer division, so 4500999 becomes 4500.
        val durationInMillis = duration / 1000L
        OLabLogger.warn(
            "RingtoneResManager",
            "sampleRate=$sampleRate channel=$channel duration=$durationInMillis fileLength=$fileLength"
        )
        sampleRateHolder.element = sampleRate
        channelHolder.element = channel
        // Duration and file length only ever shrink across calls, while sample rate, channel and
        // file always take the latest probe.
        durationHolder.element = minOf(durationHolder.element, durationInMillis)
        fileLengthHolder.element = min(fileLengthHolder.element, fileLength)
        fileHolder.element = file
    }
}
