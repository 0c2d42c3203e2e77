/*
 * Supplies a current time in milliseconds, preferring NTP network time over the device clock.
 * getTimeAsync runs each request as a task on a TaskQueue. The first successful fetch is cached
 * together with the elapsed realtime at which it arrived, and every later call derives the time
 * from that pair without using the network. Fetches run through a FutureTask on another thread,
 * gated by a two-minute throttle and a syncing flag that the fetch clears itself. Any failure
 * falls back to System.currentTimeMillis.
 */
package com.heytap.nearx.track.internal.ntp

import android.os.SystemClock
import com.heytap.nearx.track.internal.base.context.GlobalConfig
import com.heytap.nearx.track.internal.task.TaskQueue
import com.heytap.nearx.track.internal.device.AccessHelper
import com.heytap.nearx.track.internal.util.executeRunnable
import com.heytap.nearx.track.internal.util.trackLogger
import com.heytap.nearx.track.internal.util.isNetAllowed
import com.heytap.nearx.track.internal.util.stackMsg
import java.net.InetAddress
import java.util.concurrent.Callable
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit

object NtpHelper {


    /**
     * This is read when the object initializes, so GlobalConfig.application must already be
     * assigned by then.
     */
    private val application = GlobalConfig.application

    private val ntpDispatcher = TaskQueue()

    private var lastResult: NtpTimeResult? = null

    private var lastElapsedRealtime = 0L

    private var syncing = false

    fun getTimeAsync(callback: (Long) -> Unit) {
        ntpDispatcher.enqueue(object : TaskQueue.QueueTask() {
            override fun run() {
                val result = lastResult
                if (result != null) {
                    callback(calculateTime(result))
                } else if (AccessHelper.isNetworkAvailable(application) && isNetAllowed()
                ) {
                    // at most one request every 2 minutes, and only one at a time
                    if (SystemClock.elapsedRealtime()
                        - lastElapsedRealtime >= 2 * 60 * 1000
                        && !syncing
                    ) {
                        // lastElapsedRealtime starts at 0, so the first fetch is allowed once the
                        // device has been up for 120000 ms. After that, fetches are at least
                        // 120000 ms apart.
                        lastElapsedRealtime = SystemClock.elapsedRealtime()
                        syncing = true
                        val task = FutureTask(NtpFetchCallable)
                        executeRunnable(task)
                        var fetchedTime: Long? = null
                        try {
                            // Waits up to 6000 ms, slightly longer than the 5000 ms socket timeout
                            // set in fetchNtpTime. On a timeout the fetch keeps running and clears
                            // syncing when it ends.
                            fetchedTime = task[6000, TimeUnit.MILLISECONDS]
                        } catch (e: Exception) {
                            trackLogger.error(
                                "NtpHelper",
                                "future task get exception: error=[" + e.javaClass.name + "]"
                            )
                        }
                        val ntpTime = if (fetchedTime != null) {
                            lastResult = NtpTimeResult(
                                fetchedTime, SystemClock.elapsedRealtime()
                            )
                            fetchedTime ?: System.currentTimeMillis()
                        } else {
                            System.currentTimeMillis()
                        }
                        callback(ntpTime)
                    } else {
                        trackLogger.log(
                            "NtpHelper",
                            "not allow request, 2 minutes interval or already has a ntpTask running[$syncing]"
                        )
                        callback(System.currentTimeMillis())
                    }
                } else {
                    trackLogger.log("NtpHelper", "error=[No network connected!] ,cta is [${isNetAllowed()}]")
                    callback(System.currentTimeMillis())
                }
                notifyFinished()
            }
        })


    }

    private fun calculateTime(result: NtpTimeResult): Long {
        // Example: an NTP time of 1,000,000 fetched at elapsed 5,000 gives 1,060,000 at elapsed
        // 65,000. Elapsed realtime is used because changes to the wall clock do not affect it.
        return result.requestNtpTime + (SystemClock.elapsedRealtime() - result.elapsedRealtimeWhenNtpGet)
    }

    private fun fetchNtpTime(): Long? {
        var ntpTime: Long? = null
        val timeClient = NtpClient()
        try {
            timeClient.timeout = 5000
            val inetAddress = InetAddress.getByName("pool.ntp.org")
            val timeInfo = timeClient.requestTime(inetAddress)
            // This is null when the response has no transmit timestamp. Any exception is logged
            // and also yields null, and the socket is closed in either case.
            ntpTime = timeInfo.packet.transmitTimestamp?.time
            trackLogger.log("NtpHelper", "getNtpNetTime success! time=[$ntpTime]")
        } catch (e: Exception) {
            trackLogger.error("NtpHelper", "getNtpNetTime error=[" + e.stackMsg() + "]")
        } finally {
            timeClient.close()
        }
        return ntpTime
    }

    data class NtpTimeResult(
        val requestNtpTime: Long,
        val elapsedRealtimeWhenNtpGet: Long
    )

    private object NtpFetchCallable :Callable<Long?>{
        override fun call(): Long? {
            val ntpTime = fetchNtpTime()
            syncing = false
            return ntpTime
        }
    }


}
