package com.galtenor.kxqp.guideline.device;

/**
 * Settings screens of model "vivo x6a" (vivo): 1 notification, 2 launch, 3 app list, 4 relevance.
 */
public class VivoX6aProfile extends DeviceProfile {
    private static VivoX6aProfile instance;

    public static synchronized VivoX6aProfile getInstance() {
        if (instance == null) {
            instance = new VivoX6aProfile();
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
                return new AppInfo("com.iqoo.secure",
                        "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity", "guide_hint_launch", "launch");
            case 3:
                return new AppInfo("com.iqoo.secure",
                        "com.iqoo.secure.safeguard.SoftPermissionDetailActivity", "guide_hint_applist", "app list");
            case 4:
                return new AppInfo("com.iqoo.secure",
                        "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager", "guide_hint_relevance", "relevance");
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
