/*
 * Gathers probe results from several decode reports into shared Ref holders. Sample rate, channel
 * and file are taken from the latest call, while duration and file length keep the smallest value
 * seen so far.
 */
package com.heytap.lab.ringtone.edit

import com.heytap.lab.utils.OLabLogger
import java.io.File
import kotlin.jvm.internal.Ref
import kotlin.math.min

internal class ProbeResultRecorder(
    private val sampleRateHolder: Ref.IntRef,
    private val channelHolder: Ref.IntRef,
    private val durationHolder: Ref.LongRef,
    private val fileLengthHolder: Ref.IntRef,
    private val fileHolder: Ref.ObjectRef<File?>
) {
    fun recordProbe(sampleRate: Int, channel: Int, duration: Long, fileLength: Int, file: File) {
        // Integer division by 1000 drops the remainder, so 4500999 becomes 4500.
        val durationInSeconds: Long = duration / 1000L
        OLabLogger.warn("RingtoneResManager", "sampleRate=$sampleRate channel=$channel duration=$durationInSeconds fileLength=$fileLength")
        sampleRateHolder.element = sampleRate
        channelHolder.element = channel
        // Taking the minimum means the holder must start at a large value; a zero start would stay
        // zero.
        durationHolder.element = minOf(durationHolder.element, durationInSeconds)
        fileLengthHolder.element = min(fileLengthHolder.element, fileLength)
        fileHolder.element = file
    }
}
