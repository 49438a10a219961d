package com.galtenor.kxqp.cleanmaster;

import android.content.Context;
import android.util.SparseArray;

/**
 * 启动与取消扫描任务（ScanTask），按任务 id 记录进行中的任务
 */
public class ScanManager {
    private static ScanManager instance;
    private final Context context;
    private final SparseArray<ScanTask> tasks = new SparseArray<>();

    private ScanManager(Context context) {
        this.context = context;
    }

    public static synchronized ScanManager getInstance(Context context) {
        if (instance == null) {
            instance = new ScanManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 新建并启动一个扫描任务，任务的回调转给 callback
     *
     * @return 任务 id，用于 cancel
     */
    public int startScan(final ScanCallback callback) {
        final ScanTask task = new ScanTask(context);
        task.setListener(new ScanTask.ScanListener() {
            @Override
            public void onStarted(ScanTask t) {
                callback.onStarted();
            }

            @Override
            public void onPathScanned(ScanTask t, String path) {
                callback.onPathScanned(path);
            }

            @Override
            public void onProgress(ScanTask t, String path, long id, int result, boolean finish) {
                callback.onProgress(path, id, result, finish);
            }

            @Override
            public void onItemFound(ScanTask t, String path, ScanItem item) {
                callback.onItemFound(path, item);
            }

            @Override
            public void onCancelled(ScanTask t) {
                remove(t);
                callback.onCancelled();
            }

            @Override
            public void onFinished(ScanTask t) {
                remove(t);
                callback.onFinished();
            }
        });
        synchronized (tasks) {
            tasks.put(task.getId(), task);
        }
        task.start();
        return task.getId();
    }

    /**
     * 取消该 id 的任务；已结束或不存在的任务不做处理
     */
    public void cancel(int id) {
        ScanTask task;
        synchronized (tasks) {
            task = tasks.get(id);
        }
        if (task != null) {
            task.cancel();
        }
    }

    private void remove(ScanTask task) {
        synchronized (tasks) {
            tasks.remove(task.getId());
        }
    }
}
