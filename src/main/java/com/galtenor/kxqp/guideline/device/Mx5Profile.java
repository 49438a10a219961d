package com.galtenor.kxqp.guideline.device;

/**
 * Settings screens of model "mx5" (meizu): 1 notification, 2 launch, 3 app list, 4 relevance.
 */
public class Mx5Profile extends DeviceProfile {
    private static Mx5Profile instance;

    public static synchronized Mx5Profile getInstance() {
        if (instance == null) {
            instance = new Mx5Profile();
        }
        return instance;
    }

    @Override
    public AppInfo getAppInfo(int appType) {
        switch (appType) {
            case 1:
                return new AppInfo("com.meizu.safe",
                        "com.meizu.safe.permission.NotificationActivity", "guide_hint_notification", "notification");
            case 2:
                return new AppInfo("com.meizu.safe",
                        "com.meizu.safe.permission.SmartBGActivity", "guide_hint_launch", "launch");
            case 3:
                return new AppInfo("com.meizu.safe",
                        "com.meizu.safe.security.AppSecActivity", "guide_hint_applist", "app list");
            case 4:
                return new AppInfo("com.meizu.safe",
                        "com.meizu.safe.permission.SmartBGActivity", "guide_hint_relevance", "relevance");
            default:
                return null;
        }
    }

    @Override
    public String getModel() {
        return "mx5";
    }

    @Override
    public String getManufacturer() {
        return "meizu";
    }
}
