package com.galtenor.appmanager.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.galtenor.kxqp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher icons the user can pick from. Each entry is an activity-alias of the manifest that
 * opens HelloActivity; the picked alias is enabled and every other one disabled.
 */
public class AppIconUtil {
    private static final String ALIAS_DEFAULT = "com.galtenor.kxqp.ui.Launcher2Activity";
    private static final String ALIAS_CALCULATOR = "com.galtenor.kxqp.ui.LauncherCalculator";

    public static class AppIconItem {
        public int iconRes;
        public String label;
        public boolean checked;
        public String componentClass;

        public AppIconItem(int iconRes, String label) {
            this.iconRes = iconRes;
            this.label = label;
        }

        public void setIconRes(int iconRes) {
            this.iconRes = iconRes;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return "AppIconItem{" + componentClass + ", " + label + ", checked=" + checked + "}";
        }
    }

    /**
     * One entry per launcher alias. An entry is checked when its alias is enabled now, either
     * explicitly or by its manifest default.
     */
    public static List<AppIconItem> getAppIconList(Context context) {
        List<AppIconItem> list = new ArrayList<>();
        list.add(newItem(context, R.drawable.icon, context.getString(R.string.app_name), ALIAS_DEFAULT));
        list.add(newItem(context, R.drawable.icon_calculator, context.getString(R.string.center_icon_calculator), ALIAS_CALCULATOR));
        return list;
    }

    private static AppIconItem newItem(Context context, int iconRes, String label, String componentClass) {
        AppIconItem item = new AppIconItem(iconRes, label);
        item.componentClass = componentClass;
        item.checked = isAliasEnabled(context, componentClass);
        return item;
    }

    private static boolean isAliasEnabled(Context context, String componentClass) {
        PackageManager pm = context.getPackageManager();
        ComponentName name = new ComponentName(context.getPackageName(), componentClass);
        int state = pm.getComponentEnabledSetting(name);
        if (state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            return true;
        }
        if (state != PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
            return false;
        }
        try {
            ActivityInfo info = pm.getActivityInfo(name, PackageManager.MATCH_DISABLED_COMPONENTS);
            return info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Enables the alias of the checked entry and disables the others. Nothing changes when no
     * entry is checked, so the app always keeps one launcher icon.
     */
    public static void applyAppIcon(Context context, List<AppIconItem> items) {
        if (items == null) {
            return;
        }
        AppIconItem picked = null;
        for (AppIconItem item : items) {
            if (item.checked) {
                picked = item;
                break;
            }
        }
        if (picked == null) {
            return;
        }
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(new ComponentName(context.getPackageName(), picked.componentClass),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        for (AppIconItem item : items) {
            if (item != picked) {
                pm.setComponentEnabledSetting(new ComponentName(context.getPackageName(), item.componentClass),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            }
        }
    }

    /**
     * Changing the icon is impossible when the manifest lacks any of the launcher aliases.
     */
    public static boolean isChangeIconDisabled(Context context) {
        PackageManager pm = context.getPackageManager();
        for (String alias : new String[]{ALIAS_DEFAULT, ALIAS_CALCULATOR}) {
            try {
                pm.getActivityInfo(new ComponentName(context.getPackageName(), alias),
                        PackageManager.MATCH_DISABLED_COMPONENTS);
            } catch (PackageManager.NameNotFoundException e) {
                return true;
            }
        }
        return false;
    }
}
