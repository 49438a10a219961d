/*
 * Scans for one app's files by running a single WechatScanWorker for package com.tencent.mm with
 * the scan rules from CleanConfig, submitted to ScanWorkerExecutor. Worker progress, found items
 * and scanned paths are relayed to the ScanEngineListener with this engine as source. The end of
 * the scan is reported at most once through notifyListener, as onCanceled if cancel() was called
 * and as onFinished otherwise. The worker finishing, cancel() before any worker exists, and
 * start() after cancel() each lead there.
 */
package com.galtenor.kxqp.cleanmaster;

import android.content.Context;
import android.os.Environment;

import com.galtenor.kxqp.cleanmaster.config.CleanConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class WechatScanEngine extends ScanEngine {

    /**
     * Static, so markFinished on every instance of this class synchronizes on one shared monitor.
     */
    private static final Object stateLock = new Object();
    private final Object lock = new Object();
    private final Object notifyLock = new Object();
    private boolean finished;
    private boolean cancelled = false;
    private boolean notified = false;
    private boolean stopped = false;
    private List<ScanWorker> subEngines = new ArrayList<>();
    private AtomicInteger engineCount = new AtomicInteger();
    private List<String> scannedPaths = new ArrayList<>();
    private static Object classLock = new Object();
    /**
     * Counts constructed instances across the process; the constructor increments it.
     */
    private static AtomicInteger instanceCount = new AtomicInteger();
    private static boolean initialized = false;
    public ScanEngine.ScanEngineListener listener;

    /**
     * 将{@link #initialized}标识为已初始化。
     *
     * @return 初始化标识
     */
    private boolean markInitialized() {
        // classLock and initialized are static, so the flag is set once per process; the method
        // returns the flag as read after the block.
        synchronized (classLock) {
            if (!initialized) {
                initialized = true;
            }
        }
        return initialized;
    }
    private ScanWorker.ScanWorkerCallback subEngineListener = new ScanWorker.ScanWorkerCallback() {

        @Override
        public void onProgress(String scanPath, long id, int result, boolean finish) {
            if(listener != null){
                listener.onProgress(WechatScanEngine.this,scanPath,id,result,finish);
            }
        }

        @Override
        public void onItemFound(String scanPath, ScanItem item) {
            if(listener != null){
                listener.onItemFound(WechatScanEngine.this, scanPath, item);
            }
        }

        @Override
        public void onPathScanned(String path) {
            if(listener != null){
                listener.onPathScanned(WechatScanEngine.this,path);
            }
        }

        @Override
        public void onFinished() {
            // Worker cancellation also ends here, and notifyListener picks onCanceled from the
            // cancelled flag.
            onSubEngineDone();
        }

        @Override
        public void onStarted() {

        }
    };
    /**
     * 标记引擎已完成
     */
    public void markFinished() {
        synchronized (stateLock) {
            if (!finished) {
                finished = true;
            }
        }
    }

    /**
     * 子引擎完成回调通知
     */
    private void onSubEngineDone() {
        notifyListener();
        markFinished();
    }

    private void notifyListener() {
        synchronized (notifyLock) {
            // notified is only set when a listener exists, so with a null listener a later call
            // can still deliver the one notification.
            if (!notified) {
                if (listener != null) {
                    notified = true;
                    if (cancelled) {
                        listener.onCanceled(this);
                    } else {
                        listener.onFinished(this);
                    }
                }
            }
        }
    }

    public WechatScanEngine(Context context, ScanEngine.ScanEngineListener l) {
        super(context);
        this.listener = l;
        instanceCount.getAndIncrement();
    }

    @Override
    public void cancel() {
        // cancel and start share this lock, so either cancel finds the worker in subEngines and
        // cancels it, or start sees cancelled and reports instead of submitting.
        synchronized (lock) {
            cancelled = true;
            if (subEngines.size() > 0) {
                for (ScanWorker engine : subEngines) {
                    engine.cancel();
                }
            } else {
                // With no worker there is no worker callback to wait for, so the listener is told
                // here.
                notifyListener();
            }
        }
    }

    @Override
    public void start() {
        // Adds the external storage root each time start() runs.
        scannedPaths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        if (markInitialized()) {
            ResultCollector collector = new ResultCollector();
            synchronized (lock) {
                if (!cancelled) {
                    WechatScanWorker subEngine = new WechatScanWorker(collector, CleanConfig.getInstance().getScanRules(),
                            "com.tencent.mm", subEngineListener);
                    subEngines.add(subEngine);
                    ScanWorkerExecutor.getInstance().submit(subEngine);
                } else {
                    notifyListener();
                    markFinished();
                }
            }
        } else {
            notifyListener();
        }
    }
}
