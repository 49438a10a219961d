package com.galtenor.appmanager.util;

import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.Process;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Where the app's work runs.
 * <ul>
 * <li>Background pool: execute, executeTask, queueTask, executeInBackground, dispatch, submit, runAsync,
 * runInBackground, runInWorker, runOnBackground, runOnBackgroundThread, runOnSubThread, runOnWorkThread,
 * runOnWorker, runOnWorkerThread; runAsyncDelayed after a delay.</li>
 * <li>One thread each, in order: runSerial / executeSerial, runOnFileThread, runOnLaunchThread, and
 * runLowPriority (background priority).</li>
 * <li>Main thread: runOnUiThread / runOnMainThread / runOnMain / runOnUi run at once when already on it,
 * otherwise post; post / postTask / postToUiThread always post; postDelayed / runDelayed post after a
 * delay; postIdle runs when the main queue next goes idle.</li>
 * </ul>
 * {@link #shutdown()} stops the background threads; the next task starts new ones, because static
 * callers keep posting after MainActivity is destroyed.
 */
public class ThreadUtil {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private static ExecutorService backgroundPool;
    private static ExecutorService serialExecutor;
    private static ExecutorService fileExecutor;
    private static ExecutorService launchExecutor;
    private static ExecutorService lowPriorityExecutor;
    private static ScheduledExecutorService scheduledExecutor;

    private static ThreadFactory namedFactory(final String name) {
        final AtomicInteger count = new AtomicInteger();
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, name + "-" + count.incrementAndGet());
            }
        };
    }

    private static synchronized ExecutorService background() {
        if (backgroundPool == null || backgroundPool.isShutdown()) {
            backgroundPool = Executors.newCachedThreadPool(namedFactory("ThreadUtil-bg"));
        }
        return backgroundPool;
    }

    private static synchronized ExecutorService serial() {
        if (serialExecutor == null || serialExecutor.isShutdown()) {
            serialExecutor = Executors.newSingleThreadExecutor(namedFactory("ThreadUtil-serial"));
        }
        return serialExecutor;
    }

    private static synchronized ExecutorService file() {
        if (fileExecutor == null || fileExecutor.isShutdown()) {
            fileExecutor = Executors.newSingleThreadExecutor(namedFactory("ThreadUtil-file"));
        }
        return fileExecutor;
    }

    private static synchronized ExecutorService launch() {
        if (launchExecutor == null || launchExecutor.isShutdown()) {
            launchExecutor = Executors.newSingleThreadExecutor(namedFactory("ThreadUtil-launch"));
        }
        return launchExecutor;
    }

    private static synchronized ExecutorService lowPriority() {
        if (lowPriorityExecutor == null || lowPriorityExecutor.isShutdown()) {
            lowPriorityExecutor = Executors.newSingleThreadExecutor(namedFactory("ThreadUtil-low"));
        }
        return lowPriorityExecutor;
    }

    private static synchronized ScheduledExecutorService scheduled() {
        if (scheduledExecutor == null || scheduledExecutor.isShutdown()) {
            scheduledExecutor = Executors.newSingleThreadScheduledExecutor(namedFactory("ThreadUtil-delay"));
        }
        return scheduledExecutor;
    }

    // ---- background pool ----

    public static void runInBackground(Runnable task) {
        background().execute(task);
    }

    public static void execute(Runnable task) {
        runInBackground(task);
    }

    public static void executeTask(Runnable task) {
        runInBackground(task);
    }

    public static void queueTask(Runnable task) {
        runInBackground(task);
    }

    public static void executeInBackground(Runnable task) {
        runInBackground(task);
    }

    public static void dispatch(Runnable task) {
        runInBackground(task);
    }

    public static void submit(Runnable task) {
        runInBackground(task);
    }

    public static void runAsync(Runnable task) {
        runInBackground(task);
    }

    public static void runInWorker(Runnable task) {
        runInBackground(task);
    }

    public static void runOnBackground(Runnable task) {
        runInBackground(task);
    }

    public static void runOnBackgroundThread(Runnable task) {
        runInBackground(task);
    }

    public static void runOnSubThread(Runnable task) {
        runInBackground(task);
    }

    public static void runOnWorkThread(Runnable task) {
        runInBackground(task);
    }

    public static void runOnWorker(Runnable task) {
        runInBackground(task);
    }

    public static void runOnWorkerThread(Runnable task) {
        runInBackground(task);
    }

    public static void runAsyncDelayed(final Runnable task, long delayMillis) {
        scheduled().schedule(new Runnable() {
            @Override
            public void run() {
                runInBackground(task);
            }
        }, delayMillis, TimeUnit.MILLISECONDS);
    }

    // ---- single threads ----

    public static void runSerial(Runnable task) {
        serial().execute(task);
    }

    public static void executeSerial(Runnable task) {
        runSerial(task);
    }

    public static void runOnFileThread(Runnable task) {
        file().execute(task);
    }

    public static void runOnLaunchThread(Runnable task) {
        launch().execute(task);
    }

    public static void runLowPriority(final Runnable task) {
        lowPriority().execute(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                task.run();
            }
        });
    }

    // ---- main thread ----

    public static void runOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MAIN_HANDLER.post(task);
        }
    }

    public static void runOnMainThread(Runnable task) {
        runOnUiThread(task);
    }

    public static void runOnMain(Runnable task) {
        runOnUiThread(task);
    }

    public static void runOnUi(Runnable task) {
        runOnUiThread(task);
    }

    public static void post(Runnable task) {
        MAIN_HANDLER.post(task);
    }

    public static void postTask(Runnable task) {
        post(task);
    }

    public static void postToUiThread(Runnable task) {
        post(task);
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        MAIN_HANDLER.postDelayed(task, delayMillis);
    }

    public static void runDelayed(Runnable task, long delayMillis) {
        postDelayed(task, delayMillis);
    }

    public static void postIdle(final Runnable task) {
        Looper.getMainLooper().getQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                task.run();
                return false;
            }
        });
    }

    /** Drops the main-thread callbacks and messages posted with this tag as token. */
    public static void cancelByTag(String tag) {
        MAIN_HANDLER.removeCallbacksAndMessages(tag);
    }

    /** Stops the background threads once the tasks already queued on them have run. */
    public static synchronized void shutdown() {
        ExecutorService[] executors = {backgroundPool, serialExecutor, fileExecutor, launchExecutor,
                lowPriorityExecutor, scheduledExecutor};
        for (ExecutorService executor : executors) {
            if (executor != null) {
                executor.shutdown();
            }
        }
        backgroundPool = null;
        serialExecutor = null;
        fileExecutor = null;
        launchExecutor = null;
        lowPriorityExecutor = null;
        scheduledExecutor = null;
    }
}
