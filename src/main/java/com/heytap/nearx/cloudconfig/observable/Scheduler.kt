/*
 * Chooses the thread a task runs on: the io scheduler hands work to one shared five-thread pool,
 * and a main scheduler hands it to the Android main looper. Callers get a Worker from getWorker
 * and schedule through it.
 */
package com.heytap.nearx.cloudconfig.observable

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class Scheduler private constructor(private val onMain: Boolean) {

    /**
     * Lazy, so the Handler is built only when a main worker is first requested.
     */
    private val mainWorker by lazy {
        MainThreadWorker()
    }

    companion object {
        /**
         * Shared by execute and by every io worker.
         */
        private val ioExecutor = Executors.newFixedThreadPool(5)
        private val ioScheduler = Scheduler(false)
        private val mainScheduler = Scheduler(true)

        @JvmStatic
        val io: Scheduler
            get() = ioScheduler

        fun execute(task: Runnable) {
            ioExecutor.execute(task)
        }
    }

    fun getWorker(): Worker {
        // io returns a fresh worker on each call, but all of them wrap the same pool.
        return if (onMain) mainWorker
        else ExecutorWorker(ioExecutor)
    }

    class ExecutorWorker(private val executor: Executor) : Worker {
        override fun schedule(action: Runnable) {
            executor.execute(action)
        }
    }

    class MainThreadWorker : Worker {
        private val mainHandler: Handler = Handler(Looper.getMainLooper())

        override fun schedule(action: Runnable) {
            // Runs inline when already on the main thread; myLooper is null on threads without a
            // looper, so those threads post to the handler.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                action.run()
            } else {
                mainHandler.post(MainThreadRunnable(action))
            }
        }

        private class MainThreadRunnable constructor(private val runnable: Runnable) : Runnable {
            override fun run() {
                runnable.run()
            }
        }
    }

    interface Worker {
        fun schedule(action: Runnable)
    }

}
