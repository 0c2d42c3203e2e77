/*
 * Runs submitted tasks in the background on one shared pool of two threads.
 */
package com.customer.feedback.sdk.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncExecutor {
    private static final ExecutorService threadPool = Executors.newFixedThreadPool(2);

    public static void execute(Runnable runnable) {
        threadPool.execute(runnable);
    }
}
