/*
 * Replaces the process's default uncaught-exception handler and records crashes for registered
 * modules before handing each crash on. On a crash, each module's ExceptionRecord is asked whether
 * it accepts the throwable, and the accepted events are saved to ExceptionStore on a single worker
 * thread while the crashing thread waits. Stored events are replayed through a ChainedEventHandler
 * 5000 ms after the singleton is built, and again each time five crashes have been recorded. The
 * previous default handler, if there is one, is called after recording.
 */
package com.heytap.nearx.track.internal;

import android.os.Handler;
import android.os.Looper;

import com.heytap.nearx.track.EventHandler;
import com.heytap.nearx.track.ExceptionModule;
import com.heytap.nearx.track.internal.storage.ExceptionEvent;
import com.heytap.nearx.track.internal.storage.ExceptionStore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static volatile CrashHandler instance;

    private final EventHandler chainHandler = new ChainedEventHandler();

    private Set<ExceptionModule> moduleListeners = new HashSet<>();

    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private Thread.UncaughtExceptionHandler defaultHandler;

    private Handler mMainHandler;

    private int crashCount;

    private CrashHandler() {
        crashCount = 0;
        mMainHandler = new Handler(Looper.getMainLooper());
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The existing default handler is read before this instance replaces it, so
        // uncaughtException forwards to the previous handler; in the reverse order it would
        // forward to itself.
        Thread.setDefaultUncaughtExceptionHandler(this);
        // Schedules a first replay of whatever the store already holds.
        flushDelayed(5000);
    }

    public static CrashHandler getInstance() {
        if (instance == null) {
            synchronized (CrashHandler.class) {
                if (instance == null) {
                    instance = new CrashHandler();
                }
            }
        }

        return instance;
    }

    public synchronized void register(ExceptionModule moduleListener) {
        moduleListeners.add(moduleListener);
    }

    @Override
    public void uncaughtException(final Thread thread, final Throwable throwable) {
        // Copies the listeners on the crashing thread, so later registrations don't change the set
        // the worker iterates.
        final Set<ExceptionModule> modules = new HashSet<>(moduleListeners);
        FutureTask<Boolean> handlerTask = new FutureTask<>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // One record per module; the aggregator keeps only those whose config accepts this
                // thread and throwable.
                List<ExceptionRecord> exceptionRecords = new ArrayList<>();
                for (ExceptionModule module: modules) {
                    exceptionRecords.add(module.getExceptionRecord());
                }
                ExceptionAggregator aggregator = new ExceptionAggregator(exceptionRecords);
                List<ExceptionEvent> records =  aggregator.aggregate(thread, throwable);
                ExceptionStore.getInstance().save(records);
                // Every fifth saved crash resets the counter and asks for an immediate replay. For
                // example, crashes 1 to 4 only save, and the fifth save also calls
                // flushDelayed(0).
                if (++crashCount >= 5) {
                    crashCount = 0;
                    flushDelayed(0);
                }

                return true;
            }
        });
        // Saving runs on the same single-thread executor as replaying, so the two never overlap.
        executor.execute(handlerTask);

        try {
            // Blocks the crashing thread until the save finishes, so the previous handler is
            // called only afterwards.
            handlerTask.get();
        } catch (Exception e) {
            // ignore handle exception
            if (defaultHandler != null) {
                // A failed or interrupted save still hands the original crash to the previous
                // handler.
                defaultHandler.uncaughtException(thread, throwable);
            }
            return;
        } catch (Throwable e) {
            // Errors and other throwables from get are forwarded the same way and then rethrown to
            // the caller.
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, throwable);
            }
            throw e;
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }

    // replays the stored exception events through the handler chain
    private void flushDelayed(long delay) {
        // The delay is timed on the main looper. The Runnable only hands the work to the executor,
        // so the store is read off the main thread.
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Reads the store one batch at a time and passes each event in a batch to
                        // the chain.
                        ExceptionStore.BatchIterator records = ExceptionStore.getInstance().batchIterator();
                        while (records.hasNext()) {
                            List<ExceptionEvent> evs = records.next();
                            for (ExceptionEvent ev: evs) {
                                chainHandler.handle(ev);
                            }

                            // A batch is removed only after all its events have been handled, so
                            // if a handler throws mid-batch, that batch is not removed.
                            records.remove();
                        }
                    }
                });
            }
        }, delay);
    }
}
