/*
 * Serializes asynchronous work: tasks wait in a FIFO list, and the next one reaches the executor
 * only when the current one calls notifyFinished, which may happen on another thread after run has
 * returned. enqueue and endTask share one lock, so the list and running change together.
 * QueueRunner catches anything a task throws, finishes the task so the queue keeps moving, and
 * rethrows it wrapped in a RuntimeException.
 */
package com.heytap.nearx.track.internal.task

import com.heytap.nearx.track.internal.base.TimeoutTask
import com.heytap.nearx.track.internal.base.context.GlobalConfig
import com.heytap.nearx.track.internal.util.trackLogger
import com.heytap.nearx.track.internal.util.stackMsg
import java.util.LinkedList
import java.util.concurrent.Executor

/**
 * Runs queued tasks one after another on the given executor; a task must call
 * [QueueTask.notifyFinished] before the next one is started.
 */
class TaskQueue @JvmOverloads constructor(private val executor: Executor = GlobalConfig.getExecutor()) {

    private val queue = LinkedList<QueueTask>()

    private var running: Boolean = false

    companion object

    /**
     * This is only called while the lock is held, from enqueue or endTask. When the list is empty,
     * running stays false, so the next enqueue starts its task directly.
     */
    private fun startNext() {
        val task = queue.pollFirst()
        if (task != null) {
            running = true
            executor.execute(QueueRunner(task))
        }
    }

    @Synchronized
    private fun endTask() {
        running = false
        startNext()
    }

    @Synchronized
    fun enqueue(task: QueueTask) {
        task.bindQueue(this)
        val first = queue.isEmpty()
        queue.addLast(task)
        // If a task is already running or waiting, the new one is started later by endTask.
        if (!running && first) {
            startNext()
        }
    }

    /**
     * Runs the task with its default data, in turn with the other tasks.
     */
    fun enqueue(task: TimeoutTask<*>) {
        enqueue(object : QueueTask() {
            override fun run() {
                task.run()
                notifyFinished()
            }
        })
    }

    abstract class QueueTask : Runnable {
        private var taskQueue: TaskQueue? = null
        fun bindQueue(queueTask: TaskQueue) {
            this.taskQueue = queueTask
        }

        /**
         * Does nothing for a task that was never enqueued.
         */
        open fun notifyFinished() {
            taskQueue?.let {
                it.endTask()
            }
        }
    }

    private class QueueRunner(private val task: QueueTask) : Runnable {
        override fun run() {
            try {
                task.run()
            } catch (e: RuntimeException) {
                trackLogger.error("QueueTask", "InternalError RuntimeException=[${e.stackMsg()}]")
                task.notifyFinished()
                throw RuntimeException(e)
            } catch (e: Error) {
                trackLogger.error("QueueTask", "InternalError Error=[${e.stackMsg()}]")
                task.notifyFinished()
                throw RuntimeException(e)
            } catch (e: Throwable) {
                trackLogger.error("QueueTask", "InternalError Throwable=[${e.stackMsg()}]")
                task.notifyFinished()
                throw RuntimeException(e)
            }

        }
    }
}
