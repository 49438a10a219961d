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
 * <li>Background pool: runInBackground; runAsyncDelayed after a delay.</li>
 * <li>One thread each, in order: runSerial, runOnFileThread, runOnLaunchThread, and runLowPriority
 * (background priority).</li>
 * <li>Main thread: runOnUiThread runs at once when already on it, otherwise posts; post always posts;
 * postDelayed posts after a delay; postIdle runs when the main queue next goes idle.</li>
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

    public static void post(Runnable task) {
        MAIN_HANDLER.post(task);
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        MAIN_HANDLER.postDelayed(task, delayMillis);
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
