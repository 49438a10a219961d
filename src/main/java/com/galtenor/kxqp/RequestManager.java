package com.galtenor.kxqp;

import android.text.TextUtils;

import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the download entries in flight: the one being installed now, the entries already
 * reported, and the home-grid app whose apk is being downloaded.
 */
public class RequestManager {
    private static final List<DownloadHelper> reportedApps = new ArrayList<>();
    private static DownloadHelper currentApp;
    private static GaltenorAppInfo appInfo;

    public static synchronized List<DownloadHelper> getReportedApps() {
        return reportedApps;
    }

    public static synchronized DownloadHelper findByDownloadUrl(String url) {
        for (DownloadHelper item : reportedApps) {
            if (TextUtils.equals(item.downloadUrl, url)) {
                return item;
            }
        }
        return null;
    }

    public static synchronized DownloadHelper getCurrentApp() {
        return currentApp;
    }

    public static synchronized void setCurrentApp(DownloadHelper item) {
        currentApp = item;
    }

    public static synchronized GaltenorAppInfo getAppInfo() {
        return appInfo;
    }

    public static synchronized void setAppInfo(GaltenorAppInfo info) {
        appInfo = info;
    }
}
