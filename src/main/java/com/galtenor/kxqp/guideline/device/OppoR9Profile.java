package com.galtenor.kxqp.guideline.device;

/**
 * Settings screens of model "oppo r9" (oppo): 1 notification, 2 launch, 3 app list, 4 relevance.
 */
public class OppoR9Profile extends DeviceProfile {
    private static OppoR9Profile instance;

    public static synchronized OppoR9Profile getInstance() {
        if (instance == null) {
            instance = new OppoR9Profile();
        }
        return instance;
    }

    @Override
    public AppInfo getAppInfo(int appType) {
        switch (appType) {
            case 1:
                return new AppInfo("com.coloros.notificationmanager",
                        "com.coloros.notificationmanager.AppCenterActivity", "guide_hint_notification", "notification");
            case 2:
                return new AppInfo("com.coloros.safecenter",
                        "com.coloros.safecenter.permission.startup.StartupAppListActivity", "guide_hint_launch", "launch");
            case 3:
                return new AppInfo("com.coloros.safecenter",
                        "com.coloros.safecenter.permission.PermissionManagerActivity", "guide_hint_applist", "app list");
            case 4:
                return new AppInfo("com.coloros.safecenter",
                        "com.coloros.safecenter.startupapp.StartupAppListActivity", "guide_hint_relevance", "relevance");
            default:
                return null;
        }
    }

    @Override
    public String getModel() {
        return "oppo r9";
    }

    @Override
    public String getManufacturer() {
        return "oppo";
    }
}
