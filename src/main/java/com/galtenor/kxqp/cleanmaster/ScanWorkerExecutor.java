package com.galtenor.kxqp.cleanmaster;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 执行 ScanWorker 的线程池（进程内共用）
 */
public class ScanWorkerExecutor {
    private static ScanWorkerExecutor instance;
    private final ExecutorService executor;

    private ScanWorkerExecutor() {
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            private final AtomicInteger number = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "ScanWorker #" + number.getAndIncrement());
            }
        });
    }

    public static synchronized ScanWorkerExecutor getInstance() {
        if (instance == null) {
            instance = new ScanWorkerExecutor();
        }
        return instance;
    }

    public void submit(ScanWorker worker) {
        executor.execute(worker);
    }
}
