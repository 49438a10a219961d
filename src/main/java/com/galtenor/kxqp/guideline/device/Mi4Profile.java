package com.galtenor.kxqp.guideline.device;

/**
 * Settings screens of model "mi 4lte" (xiaomi): 1 notification, 2 launch, 3 app list, 4 relevance.
 */
public class Mi4Profile extends DeviceProfile {
    private static Mi4Profile instance;

    public static synchronized Mi4Profile getInstance() {
        if (instance == null) {
            instance = new Mi4Profile();
        }
        return instance;
    }

    @Override
    public AppInfo getAppInfo(int appType) {
        switch (appType) {
            case 1:
                return new AppInfo("com.android.settings",
                        "com.android.settings.Settings$NotificationFilterActivity", "guide_hint_notification", "notification");
            case 2:
                return new AppInfo("com.miui.securitycenter",
                        "com.miui.permcenter.autostart.AutoStartManagementActivity", "guide_hint_launch", "launch");
            case 3:
                return new AppInfo("com.miui.securitycenter",
                        "com.miui.permcenter.permissions.AppPermissionsEditorActivity", "guide_hint_applist", "app list");
            case 4:
                return new AppInfo("com.miui.securitycenter",
                        "com.miui.permcenter.autostart.AutoStartManagementActivity", "guide_hint_relevance", "relevance");
            default:
                return null;
        }
    }

    @Override
    public String getModel() {
        return "mi 4lte";
    }

    @Override
    public String getManufacturer() {
        return "xiaomi";
    }
}
