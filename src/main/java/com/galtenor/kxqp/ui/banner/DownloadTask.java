package com.galtenor.kxqp.ui.banner;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.galtenor.appmanager.util.ApkUpdateUtils;
import com.galtenor.kxqp.AppHelper;
import com.galtenor.kxqp.avds.BaseAvd;
import com.galtenor.kxqp.res.AppResources;
import com.galtenor.kxqp.utils.DownProgressDialogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Both the app's own banner ad (ad source 3: its slot data is read from the "adSwitcher" prefs
 * under the slot's pref key) and the APK downloader behind it, the app update and web downloads.
 * A download runs on its own thread into DownProgressDialogUtil.getApkDir; finishListener hears
 * the end whether the download worked or not.
 */
public class DownloadTask extends BaseAvd {
    private static final String TAG = "DownloadTask";

    private Context context;
    private String url;
    private String md5;
    private boolean silent;
    private int id;
    private String titleText;
    private volatile boolean running;
    public Bitmap adBitmap;
    public DownloadFinishListener finishListener;

    public DownloadTask() {
    }

    public DownloadTask(Context context) {
        this.context = context;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    /**
     * Loads the banner slot stored under prefKey: its id, title, click/download url and the
     * local path of its already fetched image (no image, no banner).
     */
    public void setPrefKey(String prefKey) {
        if (context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
        id = prefs.getInt(prefKey + "id", 0);
        titleText = prefs.getString(prefKey + "title", null);
        url = prefs.getString(prefKey + "url", null);
        String img = prefs.getString(prefKey + "img", null);
        if (!TextUtils.isEmpty(img) && new File(img).exists()) {
            adBitmap = BitmapFactory.decodeFile(img);
        }
    }

    public int getId() {
        return id;
    }

    public String getTitleText() {
        return titleText;
    }

    public boolean isValidText(String text) {
        return !TextUtils.isEmpty(text) && !"null".equalsIgnoreCase(text.trim());
    }

    /**
     * A tap on the banner downloads what it points at.
     */
    public void handleClick() {
        if (!TextUtils.isEmpty(url)) {
            start();
        }
    }

    public void start() {
        start(true, true, false);
    }

    /**
     * @param showToast    tells the user the download started (never when silent)
     * @param installWhenDone opens the installer on the finished APK
     * @param checkMd5     refuses a finished file whose md5 differs from the one set
     */
    public void start(final boolean showToast, final boolean installWhenDone, final boolean checkMd5) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        if (running) {
            toast(AppResources.StringRes.downloading);
            return;
        }
        running = true;
        if (showToast) {
            toast(AppResources.StringRes.downloading);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = download(checkMd5);
                running = false;
                if (file == null) {
                    toast(AppResources.StringRes.network_bad);
                } else if (installWhenDone) {
                    ApkUpdateUtils.startInstall(context, file);
                }
                if (finishListener != null) {
                    finishListener.onFinish();
                }
            }
        }).start();
    }

    private File download(boolean checkMd5) {
        String name = url.substring(url.lastIndexOf('/') + 1);
        int q = name.indexOf('?');
        if (q >= 0) {
            name = name.substring(0, q);
        }
        if (TextUtils.isEmpty(name)) {
            name = "download.apk";
        }
        File dir = new File(DownProgressDialogUtil.getApkDir(context));
        File target = new File(dir, name);
        File temp = new File(dir, name + ".tmp");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.d(TAG, "http " + conn.getResponseCode() + " for " + url);
                return null;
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
            if (checkMd5 && !TextUtils.isEmpty(md5)) {
                String fileMd5 = AppHelper.getInstance().getFileMd5(temp.getAbsolutePath());
                if (fileMd5 == null || !fileMd5.equalsIgnoreCase(md5)) {
                    Log.d(TAG, "md5 mismatch: " + fileMd5 + " != " + md5);
                    temp.delete();
                    return null;
                }
            }
            if (target.exists()) {
                target.delete();
            }
            if (!temp.renameTo(target)) {
                temp.delete();
                return null;
            }
            return target;
        } catch (Exception e) {
            Log.d(TAG, "download failed: " + e.getMessage());
            temp.delete();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void toast(final int resId) {
        if (silent || context == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public interface DownloadFinishListener {
        void onFinish();
    }
}
