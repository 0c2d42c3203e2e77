package com.heytap.nearx.track.internal.base

import com.heytap.nearx.track.internal.base.context.GlobalConfig
import com.heytap.nearx.track.internal.cloudctrl.SDKConfigService
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A callback that runs once: with the data handed to [execute], or with its default data when
 * the cloud-controlled wait (SDKConfigService cwrTimeout) ends first, so a waiting queue always
 * goes on. As a Runnable it runs at once with its default data.
 */
abstract class TimeoutTask<T> @JvmOverloads constructor(private val defaultData: T? = null) : Runnable {

    private val done = AtomicBoolean(false)

    private val timeout = object : TimerTask() {
        override fun run() {
            GlobalConfig.getExecutor().execute { execute(defaultData) }
        }
    }

    init {
        timer.schedule(timeout, SDKConfigService.instance.getCwrTimeout())
    }

    fun getDefaultData(): T? = defaultData

    fun execute(data: T?) {
        if (done.compareAndSet(false, true)) {
            timeout.cancel()
            call(data)
        }
    }

    override fun run() {
        execute(defaultData)
    }

    abstract fun call(data: T?)

    companion object {
        private val timer = Timer("track_timeout", true)
    }
}
