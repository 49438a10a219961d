package com.galtenor.kxqp.guideline.device;

/**
 * Settings screens of model "gionee s10c" (gionee): 1 notification, 2 launch, 3 app list, 4 relevance.
 */
public class GioneeS10cProfile extends DeviceProfile {
    private static GioneeS10cProfile instance;

    public static synchronized GioneeS10cProfile getInstance() {
        if (instance == null) {
            instance = new GioneeS10cProfile();
        }
        return instance;
    }

    @Override
    public AppInfo getAppInfo(int appType) {
        switch (appType) {
            case 1:
                return new AppInfo("com.gionee.softmanager",
                        "com.gionee.softmanager.notification.NotificationManagerActivity", "guide_hint_notification", "notification");
            case 2:
                return new AppInfo("com.gionee.softmanager",
                        "com.gionee.softmanager.oneclean.AutoStartMrgActivity", "guide_hint_launch", "launch");
            case 3:
                return new AppInfo("com.gionee.softmanager",
                        "com.gionee.softmanager.permission.PermissionMainActivity", "guide_hint_applist", "app list");
            case 4:
                return new AppInfo("com.gionee.softmanager",
                        "com.gionee.softmanager.oneclean.AutoStartMrgActivity", "guide_hint_relevance", "relevance");
            default:
                return null;
        }
    }

    @Override
    public String getModel() {
        return "gionee s10c";
    }

    @Override
    public String getManufacturer() {
        return "gionee";
    }
}
