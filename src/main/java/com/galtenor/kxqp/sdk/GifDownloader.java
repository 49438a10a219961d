package com.galtenor.kxqp.sdk;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a GIF into the app's cache folder on a worker thread and reports the local path (or
 * the failure) on the given handler's thread. A file already downloaded for the same URL is reused.
 */
public class GifDownloader {

    public interface DownloadCallback {
        void onFailed();

        void onDownloaded(String path);
    }

    public static void download(final Context context, final String url, final Handler handler,
                                final DownloadCallback callback) {
        final File dir = new File(context.getCacheDir(), "gif");
        final File target = new File(dir, Integer.toHexString(url.hashCode()) + ".gif");
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = target.exists() && target.length() > 0;
                if (!ok) {
                    ok = fetch(url, dir, target);
                }
                final boolean success = ok;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        if (success) {
                            callback.onDownloaded(target.getAbsolutePath());
                        } else {
                            callback.onFailed();
                        }
                    }
                });
            }
        }).start();
    }

    private static boolean fetch(String url, File dir, File target) {
        HttpURLConnection connection = null;
        File temp = new File(dir, target.getName() + ".tmp");
        try {
            if (!dir.exists()) {
                dir.mkdirs();
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                out.close();
                in.close();
            }
            return temp.length() > 0 && temp.renameTo(target);
        } catch (Exception e) {
            Log.e("GifDownloader", "download failed: " + e.getMessage());
            temp.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
