/*
 * Chooses where Observable callbacks run. The IO scheduler hands each Callable to the shared
 * thread pool, while the main scheduler runs it on the Android main looper. A Scheduler holds only
 * its onMain flag, and executor picks a new IoExecutor or the lazily created MainExecutor on each
 * read. Every pool task reports its end to ExecutionResultLogger, which only logs it.
 */
package com.oplus.nearx.cloudconfig.reactive

import android.os.Handler
import android.os.Looper
import com.oplus.threadpool.TaskCallback
import com.oplus.threadpool.TaskResult
import com.oplus.threadpool.ThreadPoolManager
import com.oplus.nearx.cloudconfig.area.AreaLogger
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit

 class Scheduler private constructor( private val onMain:Boolean = false){
     /**
      * IoExecutor has no fields, so building one per read behaves the same as sharing one.
      */
     internal val executor: Executor2
          get()=if(this.onMain) mainExecutor else IoExecutor()

    private val mainExecutor:MainExecutor by lazy { MainExecutor() }
    internal interface Executor2{
        fun execute(action: Callable<Unit>)
    }


    internal class MainExecutor:Executor2{
        //Handler处理在UI线程
        private val mainHandler = Handler(Looper.getMainLooper())

        override fun execute(action: Callable<Unit>) {
            // On the main thread the action runs inline, before execute returns. From any other
            // thread it is queued and runs later.
            if ( Looper.myLooper() == Looper.getMainLooper()){
                action.call()
            }else{
                mainHandler.post {
                    action.call()
                }
            }

        }
    }

    internal class IoExecutor:Executor2{
        override fun execute(action: Callable<Unit>) {
            submitToIo(action)
        }
    }


    companion object {
        private val ioScheduler = Scheduler()
        private val  mainScheduler = Scheduler(true)

        @JvmStatic
        fun getDefault():Scheduler{
            return ioScheduler
        }

        /**
         * Sends a task straight to the IO pool without going through a Scheduler instance.
         */
        fun execute(task: Callable<Unit>){
            this.submitToIo(task)
        }

        //任务调度
        private fun submitToIo(callable: Callable<Unit>) {

            // After the logger come a flag set to false and 30 with TimeUnit.SECONDS.
            // ThreadPoolManager defines what they do.
            ThreadPoolManager.getInstance().submit<Unit>(
                    callable,
                    ExecutionResultLogger,
                    false,
                    30,
                    TimeUnit.SECONDS
            )
        }
        private object ExecutionResultLogger : TaskCallback<Unit>{
            /**
             * Every case, a null result included, writes one verbose line with the thread name and
             * any throwable. A null thread prints as "null ", and the outcome is not passed back
             * to any Observable.
             */
            override fun onResult(result: TaskResult?, unit: Unit, thread: Thread?, e: Throwable?) {
                when(result){
                    TaskResult.SUCCESS->AreaLogger.verbose(
                            "Scheduler",
                            "executeIO执行任务成功,线程 : ${thread?.name + ' '}",
                            e
                    )

                    TaskResult.FAIL->AreaLogger.verbose(
                            "Scheduler",
                            "executeIO执行任务失败,线程 : ${thread?.name + ' '}",
                            e
                    )
                    else -> AreaLogger.verbose(
                            "Scheduler",
                            "executeIO执行任务异常,线程  :  ${thread?.name + ' '}",
                            e)
                }
            }

        }
    }
}
