package com.galtenor.kxqp.cleanmaster;

/**
 * 一次扫描（ScanManager.startScan）的回调。onProgress 的 id 为该类别（result）至今累计的字节数。
 */
public interface ScanCallback {
    void onStarted();

    void onPathScanned(String path);

    void onProgress(String path, long id, int result, boolean finish);

    void onItemFound(String scanPath, ScanItem item);

    void onCancelled();

    void onFinished();
}
