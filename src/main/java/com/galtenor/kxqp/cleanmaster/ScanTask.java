/*
 * Wraps one ScanEngine as a task with its own id. start() tells the listener the task started and
 * runs the engine on a two-thread pool shared by all tasks. The engine's callbacks are passed on
 * to the task's ScanListener with the task attached. When the engine reports either finished or
 * cancelled, the task reports onCancelled if cancel() was called on it and onFinished otherwise.
 * setListener should come before start(), as events arriving with no listener are dropped.
 */
package com.galtenor.kxqp.cleanmaster;

import android.content.Context;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 扫描任务
 */
public class ScanTask implements Runnable {

    /**
     * Static, so ids are unique across tasks in the process: the first task gets 0, the next 1.
     */
    private static AtomicInteger idCounter = new AtomicInteger();
    /**
     * Every task shares these two threads, so a third started task waits until one engine.start()
     * returns; threads are named ScanTask #1, ScanTask #2 and so on.
     */
    private static ExecutorService pool = Executors.newFixedThreadPool(2, new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "ScanTask #" + threadNumber.getAndIncrement());
        }
    });
    private AtomicInteger engineCount = new AtomicInteger();
    private Context context;
    private boolean cancelled;
    public ScanTask.ScanListener listener;
    ScanEngine engine;
    private int id;

    public ScanTask(Context context){
        this.context = context;
        this.id = idCounter.getAndIncrement();
        // engineListener is a field initializer, which Java runs before the constructor body, so
        // it is already set when the engine is created here.
        initEngine();
    }

    private void initEngine() {
        Log.i("ScanTask", "ScanTask "+hashCode()+" initScan");
        engine = ScanEngine.create(context,engineListener);
    }

    private ScanEngine.ScanEngineListener engineListener = new ScanEngine.ScanEngineListener() {

        @Override
        public void onItemFound(ScanEngine engine, String path, ScanItem item) {
            // The time is set before forwarding, and it is set even when no listener is attached.
            item.setTime(item.computeTime());

            if (listener != null) {
                listener.onItemFound(ScanTask.this,path,item);
            }
        }

        @Override
        public void onCanceled(ScanEngine engine) {
            Log.i("ScanTask", "ScanTask "+ScanTask.this.hashCode()+" onScanCanceled engine :"+engine.getClass().getName());
            onEngineDone();
        }

        @Override
        public void onPathScanned(ScanEngine engine, String path) {
            if (listener != null) {
                listener.onPathScanned(ScanTask.this,path);
            }
        }

        @Override
        public void onProgress(ScanEngine engine, String path, long id, int result, boolean finish) {
            // Progress is dropped when no listener has been set.
            if (listener != null) {
                listener.onProgress(ScanTask.this,path,id,result,finish);
            }
        }

        /**
         * 该引擎的所有任务已完成
         */
        @Override
        public void onFinished(ScanEngine engine) {
            Log.i("ScanTask", "ScanTask "+ScanTask.this.hashCode()+" onScanFinished engine :"+engine.getClass().getName());
            onEngineDone();
        }

    };
    private void notifyListener() {
        if (listener == null) {
            return;
        }
        // The task's own flag decides the outcome, so an engine that reports onFinished after
        // cancel() still yields onCancelled.
        if (cancelled) {
            listener.onCancelled(this);
        } else {
            listener.onFinished(this);
        }
    }

    public int getId(){
        return id;
    }

    /**
     * 设置任务监听器
     */
    public void setListener(ScanTask.ScanListener listener) {
        this.listener = listener;
    }

    /**
     * 开始任务
     */
    public void start(){
        Log.i("ScanTask", "ScanTask "+hashCode()+" startScan");
        if(listener != null){
            // onStarted fires on the caller's thread before the engine is queued.
            listener.onStarted(this);
        }
        pool.execute(new Runnable() {
            @Override
            public void run() {
                engine.start();
            }
        });
    }

    /**
     * 取消该任务
     */
    public void cancel(){
        Log.i("ScanTask", "ScanTask "+hashCode()+" cancelScan");
        // The flag is set before engine.cancel() so that any done callback it triggers already
        // sees it.
        cancelled = true;
        engine.cancel();
    }

    /**
     * 引擎已完成，
     */
    public void onEngineDone(){
        notifyListener();
    }

    @Override
    public void run() {
        // Lets the task itself be handed to an executor; it only queues the engine and does not
        // scan on the running thread.
        start();
    }

    public interface ScanListener {
        void onStarted(ScanTask task);
        void onPathScanned(ScanTask task, String path);
        void onProgress(ScanTask task, String path, long id, int result, boolean finish);
        void onItemFound(ScanTask task, String path, ScanItem item);
        void onCancelled(ScanTask task);
        void onFinished(ScanTask task);
    }

}
