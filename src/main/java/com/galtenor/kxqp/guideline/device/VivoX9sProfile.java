package com.galtenor.kxqp.guideline.device;

/**
 * Settings screens of vivo x9s handsets (looked up under model "vivo x6a"): 1 notification, 2 launch, 3 app list, 4 relevance.
 */
public class VivoX9sProfile extends DeviceProfile {
    private static VivoX9sProfile instance;

    public static synchronized VivoX9sProfile getInstance() {
        if (instance == null) {
            instance = new VivoX9sProfile();
        }
        return instance;
    }

    @Override
    public AppInfo getAppInfo(int appType) {
        switch (appType) {
            case 1:
                return new AppInfo("com.android.systemui",
                        "com.vivo.systemui.statusbar.notification.settings.channels.NotificationSettingsActivity", "guide_hint_notification", "notification");
            case 2:
                return new AppInfo("com.vivo.permissionmanager",
                        "com.vivo.permissionmanager.activity.BgStartUpManagerActivity", "guide_hint_launch", "launch");
            case 3:
                return new AppInfo("com.vivo.permissionmanager",
                        "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity", "guide_hint_applist", "app list");
            case 4:
                return new AppInfo("com.vivo.permissionmanager",
                        "com.vivo.permissionmanager.activity.BgStartUpManagerActivity", "guide_hint_relevance", "relevance");
            default:
                return null;
        }
    }

    @Override
    public String getModel() {
        return "vivo x6a";
    }

    @Override
    public String getManufacturer() {
        return "vivo";
    }
}
