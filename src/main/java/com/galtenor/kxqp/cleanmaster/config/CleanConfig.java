package com.galtenor.kxqp.cleanmaster.config;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.galtenor.appmanager.util.ConfigManager;
import com.galtenor.kxqp.cleanmaster.CleanData;
import com.galtenor.kxqp.cleanmaster.model.WechatApp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 微信专清的共享状态：选择界面选中的微信分身和它们的扫描目录、最近一次扫描的结果、
 * 进入专清的来源（统计用），以及几个界面共用的小工具（防连点、文件大小格式化、打开文件）。
 */
public class CleanConfig {
    private static final String TAG = "CleanConfig";
    /** 两次点击之间至少间隔的毫秒数，更快的点击被丢弃 */
    private static final long FAST_CLICK_INTERVAL = 500L;

    /**
     * 深度清理分组的键：图片、语音、视频、文件（与各清理页的分组键 "0".."3" 一致）
     */
    public static final String[] KEYS = {"0", "1", "2", "3"};

    private static CleanConfig instance;
    private static long lastClickTime;

    private Context context;
    private List<WechatApp> selectedApps;
    private List<String> scanPaths = new ArrayList<>();
    private CleanData data;
    /** 进入专清的入口（2：用户中心），0 表示未设置 */
    private int source;

    private CleanConfig() {
    }

    public static synchronized CleanConfig getInstance() {
        if (instance == null) {
            instance = new CleanConfig();
        }
        return instance;
    }

    /**
     * 只保留 application context
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setSelectedApps(List<WechatApp> apps) {
        this.selectedApps = apps;
    }

    /**
     * @return 选择界面确认的分身，还没确认过时为 null
     */
    public List<WechatApp> getSelectedApps() {
        return selectedApps;
    }

    public void setScanPaths(List<String> paths) {
        this.scanPaths = paths != null ? new ArrayList<>(paths) : new ArrayList<String>();
    }

    /**
     * 扫描规则：选中分身的数据目录，扫描只在这些目录下进行
     */
    public List<String> getScanRules() {
        return scanPaths;
    }

    public void setCleanData(CleanData data) {
        this.data = data;
    }

    /**
     * @return 最近一次扫描完成后的结果，还没扫描过时为 null
     */
    public CleanData getData() {
        return data;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getSource() {
        return source;
    }

    /**
     * @return 当前账号的 rid（统计用），还没 init 时为空串
     */
    public String getUserId() {
        if (context == null) {
            return "";
        }
        return ConfigManager.getInstance().getRid(context);
    }

    /**
     * @return 路径最后一段（文件名或目录名）
     */
    public String describe(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String p = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        int index = p.lastIndexOf('/');
        return index >= 0 ? p.substring(index + 1) : p;
    }

    /**
     * 例：512 → "512B"，1536 → "1.5KB"，3145728 → "3.0MB"
     */
    public String formatSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f%s", value, units[unit]);
    }

    /**
     * 语音文件的时长，例：65 秒 → "01:05"；读不出时长时为空串
     */
    public String getMp3Duration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (TextUtils.isEmpty(value)) {
                return "";
            }
            long seconds = Long.parseLong(value) / 1000;
            return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
        } catch (Exception e) {
            Log.e(TAG, "getMp3Duration: " + path + ", " + e);
            return "";
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * @return 距上一次被接受的点击不足 500 毫秒时为 true（这次点击应丢弃）
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < FAST_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * 按扩展名判断类型后打开文件，判断不出时按任意类型打开
     */
    public static void openFile(Context context, String path) {
        String mime = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(path)).toString());
        if (!TextUtils.isEmpty(extension)) {
            mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
        }
        openFile(context, path, TextUtils.isEmpty(mime) ? "*/*" : mime);
    }

    /**
     * 用系统里能处理该类型的应用查看文件；7.0 起经应用的 FileProvider 授权读取
     */
    public static void openFile(Context context, String path, String mimeType) {
        File file = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            Uri uri;
            if (Build.VERSION.SDK_INT >= 24) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.setDataAndType(uri, mimeType);
            context.startActivity(intent);
        } catch (ActivityNotFoundException | IllegalArgumentException e) {
            Log.e(TAG, "openFile: no app for " + mimeType + ", " + e);
        }
    }
}
