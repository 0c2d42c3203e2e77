/*
 * Wraps a native audio-edit engine from AudioEditJni. The engine is created once at construction
 * with the channel count, the bit width, one rate used for both input and output, pitch, speed and
 * the queue size. Processing and parameter changes are then forwarded to it. remapChannels is
 * plain Kotlin that spreads interleaved input blocks into one channel slot of a wider output
 * buffer.
 */
package com.heytap.lab.ringtone.edit

import com.heytap.lab.utils.OLabLogger
import com.heytap.libaudioedit.AudioEditJni

class AudioEditor(
    private val inChannel: Int = 0,
    private val inOutRate: Int = 0,
    private val pitch: Int = 0,
    private val speed: Int = 0,
    private val bitWidth: Int = 16
) {

    /**
     * The queue size the engine is created with; setQueueSize keeps a new one for the next create.
     */
    private var queueSize = 40

    private var jni: AudioEditJni? = null

    init {
        jni = AudioEditJni().apply {
            // queueSize is only read here, so a later setQueueSize call does not change the engine
            // already created.
            val result = this.audioedit_create(
                inChannel,
                bitWidth,
                inOutRate,
                inOutRate,
                pitch,
                speed,
                queueSize
            )
            OLabLogger.warn("AudioEdit", "create result=$result")
        }
    }

    fun setQueueSize(queueSize: Int) {
        this.queueSize = queueSize
    }

    fun destroy() {
        jni?.audioedit_destroy()
    }

    fun process(inBuff: ByteArray, outBuff: ByteArray, inSize: Int, outSize: Int, isEos: Int): Int {
        // Returns 0 when no engine is present.
        return jni?.audioedit_process(inBuff, outBuff, inSize, outSize, isEos) ?: 0
    }

    fun setVolume(channel: Int, volumeLeft: Int, volumeRight: Int) {
        jni?.audioedit_setvolume(channel, volumeLeft, volumeRight)
    }

    fun setPitch(pitch: Int) {
        jni?.audioedit_setpitch(pitch)
    }

    fun setSpeed(speed: Int) {
        jni?.audioedit_setspeed(speed)
    }

    fun remapChannels(
        inBuff: ByteArray,
        processBuff: ByteArray,
        channelIndex: Int,
        outChannels: Int,
        bitDepth: Int,
        length: Int
    ) {
        // A block is two samples of bitDepth bits, so 16-bit input moves 4 bytes at a time.
        val interval = bitDepth / 8 * 2
        for (i in 0 until length step interval) {//one block of interval bytes at a time
            for (j in 0 until interval) {//move the bytes of this block into the target channel slot
                // The output stride per block is outChannels*bitDepth/8 bytes. For 16-bit input, 4
                // output channels and channelIndex 1, the input block at i=4 lands at 8+4, which
                // is bytes 12 to 15.
                val index = i / interval * outChannels * bitDepth / 8 + channelIndex * interval + j
                val position = i + j
                if (position >= length || index >= processBuff.size) break
                processBuff[index] = inBuff[position]
                // Each moved input byte is zeroed, and bounds on either buffer end the current
                // block early.
                inBuff[position] = 0
            }
        }
    }

    companion object
}
