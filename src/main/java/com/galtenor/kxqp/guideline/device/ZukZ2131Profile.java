package com.galtenor.kxqp.guideline.device;

/**
 * Settings screens of model "zuk z2131" (zuk): 1 notification, 2 launch, 3 app list, 4 relevance.
 */
public class ZukZ2131Profile extends DeviceProfile {
    private static ZukZ2131Profile instance;

    public static synchronized ZukZ2131Profile getInstance() {
        if (instance == null) {
            instance = new ZukZ2131Profile();
        }
        return instance;
    }

    @Override
    public AppInfo getAppInfo(int appType) {
        switch (appType) {
            case 1:
                return new AppInfo("com.zui.notificationmanager",
                        "com.zui.notificationmanager.NotificationManagerActivity", "guide_hint_notification", "notification");
            case 2:
                return new AppInfo("com.zui.safecenter",
                        "com.lenovo.safecenter.MainTab.LeSafeMainActivity", "guide_hint_launch", "launch");
            case 3:
                return new AppInfo("com.zui.safecenter",
                        "com.lenovo.safecenter.permission.PermissionManagerActivity", "guide_hint_applist", "app list");
            case 4:
                return new AppInfo("com.zui.safecenter",
                        "com.lenovo.safecenter.MainTab.LeSafeMainActivity", "guide_hint_relevance", "relevance");
            default:
                return null;
        }
    }

    @Override
    public String getModel() {
        return "zuk z2131";
    }

    @Override
    public String getManufacturer() {
        return "zuk";
    }
}
