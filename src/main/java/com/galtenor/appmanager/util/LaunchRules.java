package com.galtenor.appmanager.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.galtenor.kxqp.bean.LaunchTarget;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Brand/model specific permission settings screens. Keys are "brand_model" lowercased with spaces
 * removed (e.g. "vivo_vivox9s"); a key without its own entry falls back to its brand.
 */
public class LaunchRules {
    private static final Map<String, LaunchTarget> TARGETS = new HashMap<>();

    static {
        TARGETS.put("vivo", new LaunchTarget("com.vivo.permissionmanager",
                "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity"));
        TARGETS.put("oppo", new LaunchTarget("com.coloros.safecenter",
                "com.coloros.safecenter.permission.PermissionManagerActivity"));
        TARGETS.put("xiaomi", new LaunchTarget("com.miui.securitycenter",
                "com.miui.permcenter.permissions.PermissionsEditorActivity"));
        TARGETS.put("huawei", new LaunchTarget("com.huawei.systemmanager",
                "com.huawei.permissionmanager.ui.MainActivity"));
        TARGETS.put("meizu", new LaunchTarget("com.meizu.safe",
                "com.meizu.safe.security.AppSecActivity"));
    }

    /**
     * Returns the screen for the exact brand_model key, else for its brand, else null.
     */
    public static LaunchTarget getTarget(String deviceInfo) {
        if (deviceInfo == null) {
            return null;
        }
        LaunchTarget target = TARGETS.get(deviceInfo);
        if (target == null) {
            int index = deviceInfo.indexOf('_');
            String brand = index >= 0 ? deviceInfo.substring(0, index) : deviceInfo;
            target = TARGETS.get(brand);
        }
        return target;
    }

    /**
     * True when an Activity with that package and class is installed and can be started.
     */
    public static boolean isComponentAvailable(Context context, String packageName, String className) {
        if (context == null || packageName == null || className == null) {
            return false;
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, className));
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
        return list != null && list.size() > 0;
    }
}
