package com.galtenor.kxqp;

import java.util.Map;

/**
 * The platform side PlatSdk hands app-list and download requests to. VersionManager is that
 * platform; PlatSdk obtains it by reflection and casts it to this type.
 */
public interface PlatformBridge {
    boolean downloadApp(String pkg);

    boolean downloadAppIcon(String pkg);

    Map<String, Map> getAllAppList();

    Map<String, Object> getAppDetails(String pkg);

    Map<String, Map> getLocalAppList();

    Map<String, Map> getServerAppList();

    void removeApp(String pkg);

    void setGameUrl(String url);

    void setPlatformUrl(String url);

    void stopDownloadingApp(String fileName);

    void useCustomizedDownloadNotify(boolean yes);
}
