package com.galtenor.kxqp;

import android.content.Context;

import java.util.Map;

/**
 * The SDK entry points PlatSdk offers to its host (the legacy command set of sdkAction).
 */
public interface IPlatSdk {
    void backupAppData(String strOutputFileFolder, String strAppName);

    void clearAppData(String strTmpAppDirName);

    void clearAppDataByPkgName(String pkgName);

    boolean downloadApp(String pkg);

    boolean downloadAppIcon(String pkg);

    Map<String, Map> getAllAppList();

    Map<String, Map> getLocalAppList();

    Map<String, Map> getServerAppList();

    boolean isVmRunnable(String pkg);

    boolean makeAppCache(String pkgPath);

    void removeApp(String pkg);

    void restoreAppData(String strOutputFileFolder, String strAppName);

    void sdkExit();

    void sdkInit(Context context);

    void setGameUrl(String url);

    void setPlatformUrl(String url);

    boolean startApp(String strTmpAppDirName);

    void stopDownloadingApp(String fileName);

    void useCustomizedDownloadNotify(boolean yes);
}
