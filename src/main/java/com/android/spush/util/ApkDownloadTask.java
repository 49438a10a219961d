package com.android.spush.util;

import com.galtenor.kxqp.AppHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在后台线程把安装包下载到指定路径，并核对 md5
 */
public class ApkDownloadTask {
    private final String url;
    private final String path;
    private final String md5;
    private final DownloadCallback callback;

    public ApkDownloadTask(String url, String path, String md5, DownloadCallback callback) {
        this.url = url;
        this.path = path;
        this.md5 = md5;
        this.callback = callback;
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }).start();
    }

    private void download() {
        File target = new File(path);
        File temp = new File(path + ".tmp");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() != 200) {
                callback.onFailure("http " + conn.getResponseCode());
                return;
            }
            File dir = target.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(temp);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            String fileMd5 = AppHelper.getInstance().getFileMd5(temp.getAbsolutePath());
            if (fileMd5 == null || !fileMd5.equalsIgnoreCase(md5)) {
                temp.delete();
                callback.onFailure("md5 mismatch");
                return;
            }
            if (!temp.renameTo(target)) {
                temp.delete();
                callback.onFailure("rename failed");
                return;
            }
            callback.onSuccess();
        } catch (Exception e) {
            temp.delete();
            callback.onFailure(e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public interface DownloadCallback {
        void onSuccess();

        void onFailure(String reason);
    }
}
