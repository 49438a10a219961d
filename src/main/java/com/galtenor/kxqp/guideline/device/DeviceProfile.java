/*
 * Maps a device model to a profile that lists, by numeric type, the settings screens a guide can
 * open, and detects which profile fits the phone. Detection tries the model's own profile first,
 * then each profile of the same manufacturer, with the live model's profile first. It stops at the
 * first AppInfo whose package and activity resolve, and saves that profile's model and
 * manufacturer to the phone_info preferences. getSavedDeviceInfo reads those preferences and runs
 * detection at most once per process while nothing is saved.
 */
package com.galtenor.kxqp.guideline.device;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Every caller here treats a null from getAppInfo as a missing entry.
 */
public abstract class DeviceProfile {
    public abstract AppInfo getAppInfo(int appType);

    public abstract String getModel();

    public abstract String getManufacturer();

    /**
     * Matching is exact and case-sensitive. "vtr-al00" and "ane-al00" share one profile, and any
     * unlisted model gives null.
     */
    public static DeviceProfile forModel(String model) {
        if ("oppo r7".equals(model)) {
            return OppoR7Profile.getInstance();
        } else if ("oppo r9".equals(model)) {
            return OppoR9Profile.getInstance();
        } else if ("pacm00".equals(model)) {
            return Pacm00Profile.getInstance();
        } else if ("redmi note 3".equals(model)) {
            return RedmiNote3Profile.getInstance();
        } else if ("mi 4lte".equals(model)) {
            return Mi4Profile.getInstance();
        } else if("hi6250".equals(model)) {
            return Hi6250Profile.getInstance();
        } else if("vtr-al00".equals(model) || "ane-al00".equals(model)) {
            return HuaweiVtrProfile.getInstance();
        } else if ("vivo x6a".equals(model)) {
            // A phone reporting "vivo x6a" whose Build.MODEL is "vivo x9s" (any case) gets the X9s
            // profile instead.
            if ("vivo x9s".equalsIgnoreCase(Build.MODEL)) {
                return VivoX9sProfile.getInstance();
            }
            return VivoX6aProfile.getInstance();
        } else if ("m1 metal".equals(model)) {
            return M1MetalProfile.getInstance();
        } else if ("mx5".equals(model)) {
            return Mx5Profile.getInstance();
        } else if ("vivo x21a".equals(model)) {
            return VivoX21aProfile.getInstance();
        }
        else if ("gionee s10c".equals(model)) {
            return GioneeS10cProfile.getInstance();
        } else if ("zuk z2131".equals(model)) {
            return ZukZ2131Profile.getInstance();
        }
        return null;
    }

    /**
     * Returns null when the model has no profile. Otherwise it returns a map, possibly empty,
     * holding only the requested types that have a non-null AppInfo; duplicate types collapse to
     * one key.
     */
    public static Map<Integer, AppInfo> getAppInfoByModel(String model, ArrayList<Integer> type) {
        DeviceProfile profile = forModel(model);
        if (profile != null) {
            Map<Integer, AppInfo> map = new HashMap<>(3);
            if (type != null && !type.isEmpty()) {
                for (int value : type) {
                    AppInfo appInfo = profile.getAppInfo(value);

                    if (appInfo != null) {
                        map.put(value, appInfo);
                    }
                }
            }
            return map;
        }
        return null;
    }

    /**
     * 判断型号对应的 activity 是否存在
     */
    public static boolean isAppInstalled(Context context) {
        // Checks types 1 to 4 of the current model's profile; a model with no profile gives false.
        String model = DeviceModel.getModelName(context);
        ArrayList<Integer> types = new ArrayList<>(2);
        types.add(1);
        types.add(2);
        types.add(3);
        types.add(4);
        DeviceProfile profile = forModel(model);
        Map<Integer, AppInfo> map = getAppInfoByModel(model, types);
        if (profile != null) {
            String manufacturer = profile.getManufacturer();
            String tempModel = profile.getModel();
            return checkAppInManufacturer(context, manufacturer, tempModel, map);
        }
        return false;
    }

    /**
     * Iteration follows HashMap order, but whichever AppInfo resolves first, the same tempModel
     * and manufacturer are saved. A null or empty map returns false and saves nothing.
     */
    private static boolean checkAppInManufacturer(Context context, String manufacturer, String tempModel, Map<Integer, AppInfo> map) {
        if (map != null && !map.isEmpty()) {
            //如果不为空，则判断对应activity是否有一个存在
            for (Map.Entry<Integer, AppInfo> entry : map.entrySet()) {
                AppInfo exitAppInfo = entry.getValue();
                if (isActivityInstalled(context, exitAppInfo.getPackageName(), exitAppInfo.getActivityName())) {
                    Log.v("Phone", "isExitAppInManufacturer: model:" + tempModel + " manufacturer:" + manufacturer);
                    saveDeviceInfo(context, tempModel, manufacturer);
                    return true;
                }
                Log.v("Phone", "isExitAppInManufacturer: no " + tempModel);
            }
        }
        return false;
    }

    public static boolean isActivityInstalled(Context context, String pkg, String activity) {
        Context applicationContext = context.getApplicationContext();
        PackageManager pm = applicationContext.getPackageManager();
        try {
            // 判断包含这些信息的Activity是否存在
            Intent intent = new Intent();
            intent.setClassName(pkg, activity);
            // resolveActivityInfo returns null when no installed activity matches the explicit
            // component, so null means the screen is absent.
            ActivityInfo activityInfo = intent.resolveActivityInfo(pm, intent.getFlags());
            if (activityInfo == null) {
                return false;
            } else {
                Log.v("Phone", "isExitstActivityInPkg:exist " + activity);
                return true;
            }
        } catch (Exception e) {
            Log.e("Phone", "isExitstActivityInPkg: e:" + (e == null ? "" : e.getLocalizedMessage()));
        }
        return false;
    }

    /**
     * Manufacturer names must match exactly in lowercase. An unknown manufacturer yields an empty
     * list, never null.
     */
    public static ArrayList<DeviceProfile> getProfilesForManufacturer(String manufacturer) {
        int normalCapacity = 1;
        ArrayList<DeviceProfile> profiles = new ArrayList<>(normalCapacity);

        if ("huawei".equals(manufacturer)) {
            profiles.add(HuaweiVtrProfile.getInstance());
            profiles.add(Hi6250Profile.getInstance());
        } else if ("vivo".equals(manufacturer)) {
            profiles.add(VivoX6aProfile.getInstance());
            profiles.add(VivoX21aProfile.getInstance());
        } else if ("oppo".equals(manufacturer)) {
            profiles.add(OppoR7Profile.getInstance());
            profiles.add(OppoR9Profile.getInstance());
            profiles.add(Pacm00Profile.getInstance());
        } else if ("xiaomi".equals(manufacturer)) {
            profiles.add(RedmiNote3Profile.getInstance());
            profiles.add(Mi4Profile.getInstance());
        } else if ("meizu".equals(manufacturer)) {
            profiles.add(M1MetalProfile.getInstance());
            profiles.add(Mx5Profile.getInstance());
        } else if ("gionee".equals(manufacturer)) {
            profiles.add(GioneeS10cProfile.getInstance());
        } else if ("zuk".equals(manufacturer)) {
            profiles.add(ZukZ2131Profile.getInstance());
        }
        return profiles;
    }

    public static Map<String, Map<Integer, AppInfo>> getAppInfoByManufacturer(String manufacturer, ArrayList<Integer> types) {
        ArrayList<DeviceProfile> profiles = getProfilesForManufacturer(manufacturer);
        if (profiles != null && !profiles.isEmpty()) {
            int capacity = 1;

            //这里使用LinkedHashMap保证后续map的遍历顺序
            Map<String, Map<Integer, AppInfo>> allAppInfo = new LinkedHashMap<>(capacity);
            // Uses the live system model, not the saved one, to choose which profile goes first.
            String currentModel = DeviceModel.getModel();
            DeviceProfile currentProfile = forModel(currentModel);
            //将符合手机型号的配置文件放在首位遍历
            if (currentProfile != null) {
                if (profiles.contains(currentProfile)) {
                    profiles.remove(currentProfile);
                }
                // The current profile is moved or inserted at index 0 even if it is not in this
                // manufacturer's list. For example, model "mx5" under "huawei" gives [Mx5,
                // HuaweiVtr, Hi6250].
                profiles.add(0, currentProfile);
            }

            for (DeviceProfile verifiyProfile : profiles) {
                String tempModel = verifiyProfile.getModel();
                Map<Integer, AppInfo> map = getAppInfoByModel(tempModel, types);
                if (map != null && !map.isEmpty()) {
                    // Profiles with no matching AppInfo are left out, so the caller iterates only
                    // models with at least one screen to check.
                    allAppInfo.put(tempModel, map);
                } else {
                    Log.v("Phone", "getAppInfoByType_Manufacturer: null");
                }
            }
            return allAppInfo;
        }
        return null;
    }

    /**
     * Static and per process: once set, a later call with nothing saved returns nulls instead of
     * detecting again.
     */
    static boolean modelInfoLoaded = false;

    public static void saveDeviceInfo(Context context, String model, String manufacturer) {
        SharedPreferences preferences = context.getSharedPreferences("phone_info", Context.MODE_PRIVATE);
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // the immediate re-read in getSavedDeviceInfo sees the new values.
        preferences.edit().putString("model", model).putString("manufacturer", manufacturer).apply();
    }

    /**
     * 依次判断：
     * 1、符合型号所对应的 app 是否安装
     * 2、符合 manufacturer 其他型号所对应的 app 是否安装。
     * <p>
     * 符合时保存对应的型号和 manufacturer。
     */
    public static boolean isAnyAppInstalled(Context context) {
        if (isAppInstalled(context)) {
            return true;
        }

        //进行同厂商不同型号文件的遍历配置
        String manufacturer = ChannelHelper.getManufacturer(context);
        Map<String, Map<Integer, AppInfo>> map;
        ArrayList<Integer> types = new ArrayList<>(2);
        types.add(1);
        types.add(2);
        types.add(3);
        types.add(4);

        // A null map (unknown manufacturer) or an empty one ends in false, with nothing saved.
        map = getAppInfoByManufacturer(manufacturer, types);

        if (map != null && !map.isEmpty()) {
            for (Map.Entry<String, Map<Integer, AppInfo>> entry : map.entrySet()) {
                String currentModel = entry.getKey();
                if (checkAppInManufacturer(context, manufacturer, currentModel, entry.getValue())) {
                    return true;
                }
            }

        }
        return false;
    }

    public static String[] getSavedDeviceInfo(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("phone_info", Context.MODE_PRIVATE);
        String model = preferences.getString("model", null);
        String manufacturer = preferences.getString("manufacturer", null);

        // 未保存过时只检测一次，检测后重新读取
        if (model == null && manufacturer == null && !modelInfoLoaded) {
            // The flag is set before detection because detection calls DeviceModel.getModelName,
            // which re-enters this method. With the flag set, that inner call returns the
            // still-null values and falls back to the system model instead of recursing.
            modelInfoLoaded = true;

            isAnyAppInstalled(context);
            // Re-reads after detection. If nothing was saved, this call returns {null, null}
            // because the flag is already set.
            return getSavedDeviceInfo(context);
        }
        // Always two entries, model then manufacturer, either of which may be null.
        return new String[]{model, manufacturer};
    }
}
