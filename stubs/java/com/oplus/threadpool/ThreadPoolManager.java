// Stand-in for the vendor's thread pool (com.oplus.threadpool, no artifact): runs a task in the
// background within a time limit and reports the outcome to its callback.
package com.oplus.threadpool;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class ThreadPoolManager {
    private static final ThreadPoolManager INSTANCE = new ThreadPoolManager();
    private final ExecutorService workers = Executors.newCachedThreadPool();
    private final ExecutorService waiters = Executors.newCachedThreadPool();

    public static ThreadPoolManager getInstance() {
        return INSTANCE;
    }

    /** serial is accepted for the callers' form; every task runs on its own worker. */
    public <T> void submit(Callable<T> task, TaskCallback<T> callback, boolean serial, long timeout, TimeUnit unit) {
        waiters.execute(() -> {
            Future<T> future = workers.submit(task);
            Thread thread = Thread.currentThread();
            try {
                T value = future.get(timeout, unit);
                if (callback != null) callback.onResult(TaskResult.SUCCESS, value, thread, null);
            } catch (TimeoutException e) {
                future.cancel(true);
                if (callback != null) callback.onResult(TaskResult.TIMEOUT, null, thread, e);
            } catch (ExecutionException e) {
                if (callback != null) callback.onResult(TaskResult.FAIL, null, thread, e.getCause());
            } catch (InterruptedException e) {
                future.cancel(true);
                if (callback != null) callback.onResult(TaskResult.FAIL, null, thread, e);
            }
        });
    }
}
