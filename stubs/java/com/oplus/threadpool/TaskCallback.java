// Stand-in for the vendor's thread pool (com.oplus.threadpool, no artifact): told how a task ended.
package com.oplus.threadpool;

public interface TaskCallback<T> {
    /** value is null unless the result is SUCCESS; error is set for FAIL and TIMEOUT. */
    void onResult(TaskResult result, T value, Thread thread, Throwable error);
}
