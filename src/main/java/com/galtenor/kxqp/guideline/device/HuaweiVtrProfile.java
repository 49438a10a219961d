package com.galtenor.kxqp.guideline.device;

/**
 * Settings screens of model "vtr-al00" (huawei): 1 notification, 2 launch, 3 app list, 4 relevance.
 */
public class HuaweiVtrProfile extends DeviceProfile {
    private static HuaweiVtrProfile instance;

    public static synchronized HuaweiVtrProfile getInstance() {
        if (instance == null) {
            instance = new HuaweiVtrProfile();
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
                        "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity", "guide_hint_launch", "launch");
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
        return "vtr-al00";
    }

    @Override
    public String getManufacturer() {
        return "huawei";
    }
}
