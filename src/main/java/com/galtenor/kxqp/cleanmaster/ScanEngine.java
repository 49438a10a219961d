package com.galtenor.kxqp.cleanmaster;

import android.content.Context;

/**
 * 扫描引擎：ScanTask 在线程池里调用 start()，结果经 ScanEngineListener 报回
 */
public abstract class ScanEngine {
    protected Context context;

    public ScanEngine(Context context) {
        this.context = context;
    }

    /**
     * 微信专清只有微信一个引擎
     */
    public static ScanEngine create(Context context, ScanEngineListener listener) {
        return new WechatScanEngine(context, listener);
    }

    public abstract void start();

    public abstract void cancel();

    public interface ScanEngineListener {
        void onItemFound(ScanEngine engine, String path, ScanItem item);

        void onCanceled(ScanEngine engine);

        void onPathScanned(ScanEngine engine, String path);

        void onProgress(ScanEngine engine, String path, long id, int result, boolean finish);

        void onFinished(ScanEngine engine);
    }
}
