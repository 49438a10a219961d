package com.galtenor.kxqp.guideline.device;

/**
 * Settings screens of model "hi6250" (huawei): 1 notification, 2 launch, 3 app list, 4 relevance.
 */
public class Hi6250Profile extends DeviceProfile {
    private static Hi6250Profile instance;

    public static synchronized Hi6250Profile getInstance() {
        if (instance == null) {
            instance = new Hi6250Profile();
        }
        return instance;
    }

    @Override
    public AppInfo getAppInfo(int appType) {
        switch (appType) {
            case 1:
                return new AppInfo("com.huawei.systemmanager",
                        "com.huawei.notificationmanager.ui.NotificationManagmentActivity", "guide_hint_notification", "notification");
            case 2:
                return new AppInfo("com.huawei.systemmanager",
                        "com.huawei.systemmanager.optimize.process.ProtectActivity", "guide_hint_launch", "launch");
            case 3:
                return new AppInfo("com.huawei.systemmanager",
                        "com.huawei.permissionmanager.ui.MainActivity", "guide_hint_applist", "app list");
            case 4:
                return new AppInfo("com.huawei.systemmanager",
                        "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity", "guide_hint_relevance", "relevance");
            default:
                return null;
        }
    }

    @Override
    public String getModel() {
        return "hi6250";
    }

    @Override
    public String getManufacturer() {
        return "huawei";
    }
}
