package com.galtenor.kxqp.cleanmaster;

/**
 * 在 ScanWorkerExecutor 的线程上执行的一次目录扫描；cancel() 让 run() 尽快结束
 */
public abstract class ScanWorker implements Runnable {
    protected volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    public interface ScanWorkerCallback {
        void onStarted();

        void onPathScanned(String path);

        void onProgress(String scanPath, long id, int result, boolean finish);

        void onItemFound(String scanPath, ScanItem item);

        void onFinished();
    }
}
