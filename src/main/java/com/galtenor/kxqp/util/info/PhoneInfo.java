/*
 * Gathers device, OS, locale, telephony, network and screen facts from the Android framework as
 * strings or flags. Three static switches steer identifiers: preferAndroidId sends
 * getDeviceIdentifier through UserInfoUtil's cached or stored id before Settings.Secure,
 * useMainProcessImei makes getDeviceImei read the IMEI recorded for the package in
 * mainPackageName, and debugLog turns on UserInfoUtil's debug output. Many getters catch
 * exceptions and fall back to "" or false, while getManufacturer, getSimCountryIso2, getLocaleName
 * and the Wi-Fi and active-network checks let exceptions reach the caller.
 */
package com.galtenor.kxqp.util.info;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.Locale;

public class PhoneInfo {

    //是否打开日志开关
    public static boolean debugLog = false;
    //是否优先读取android id
    public static boolean preferAndroidId = true;
    /**
     * When true, getDeviceImei reads the IMEI stored for the main package through
     * getImeiFromMainApk instead of querying TelephonyManager.
     */
    public static boolean useMainProcessImei = false;
    //主app的包名
    public static String mainPackageName;

    /**
     * 获取手机型号
     */
    public static String getModel() {
        String model = "";
        try {
            model = android.os.Build.MODEL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * 获取手机制造商
     */
    public static String getManufacturer() {
        return android.os.Build.MANUFACTURER;
    }

    /**
     * Returns null only for a null context. With preferAndroidId, UserInfoUtil's cached or stored
     * id wins and Settings.Secure is read only when that is empty; otherwise Settings.Secure is
     * read directly.
     */
    public static String getDeviceIdentifier(Context context) {
        if (context != null) {
            if (preferAndroidId) {
                String androidId = UserInfoUtil.getAndroidId(context);
                if (!TextUtils.isEmpty(androidId)) {
                    return androidId;
                } else {
                    return getAndroidId(context, true);
                }
            } else {
                return getAndroidId(context, true);
            }
        }
        return null;
    }

    /**
     * 获取android id
     */
    public static String getAndroidId(Context context, boolean mainProcess) {
        // mainProcess=false goes through UserInfoUtil, which caches per process and consults
        // preferences and the info file; true reads Settings.Secure fresh on each call.
        if (!mainProcess) {
            if (context != null) {
                return UserInfoUtil.getAndroidId(context);
            }
        } else {
            if (context != null) {
                return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        }
        return null;
    }

    /**
     * The direct branch calls TelephonyManager each time and bypasses UserInfoUtil's cache; the
     * other branch shares that cache.
     */
    @SuppressLint("MissingPermission")
    public static String getDeviceImei(Context context) {
        if (useMainProcessImei) {
            return getImeiFromMainApk(context);
        } else {
            return getImei(context, false);
        }
    }

    @SuppressLint("MissingPermission")
    public static String getImei(Context context, boolean mainProcess) {
        if (mainProcess) {
            return getImeiFromMainApk(context);
        } else {
            String imeiTemp = "";
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // Below API 26 getDeviceId is used; from API 26 getImei is tried first and getMeid
                // serves when it gives null or an empty string.
                if (android.os.Build.VERSION.SDK_INT < 26) {
                    imeiTemp = (tm != null ? tm.getDeviceId() : null);
                } else {
                    imeiTemp = tm.getImei();
                    if (imeiTemp == null || imeiTemp.length() == 0) {
                        imeiTemp = tm.getMeid();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any caught exception, such as a SecurityException when phone-state permission is
            // missing, leaves the result "".
            return imeiTemp;
        }
    }

    public static String getImeiFromMainApk(Context context) {
        String mainPkgName = mainPackageName;
        // A built-in default package name is used when mainPackageName is null or empty.
        if (TextUtils.isEmpty(mainPackageName)) {
            mainPkgName = "co" + "m." + "exce" + "llian" + "ce." + "du" + "al" + "aid";
        }
        Log.d("PhoneInfo", "getIMEIFromMainApk: mainPkgName = " + mainPkgName);
        // UserInfoUtil.getImei caches its first non-empty result for the whole process, so later
        // calls return it whatever package is passed.
        String imei = UserInfoUtil.getImei(context, mainPkgName);
        return imei;
    }

    /** 获取用户识别码（SubscriberId）。 */
    @SuppressLint("MissingPermission")
    public static String getSubscriberId2(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // Exceptions give ""; a null subscriber id from the service is returned as null.
            return tm.getSubscriberId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static int getSdkInt() {
        return android.os.Build.VERSION.SDK_INT;
    }

    /**
     * 获取SDK版本号String
     */
    public static String getSdkIntString() {
        String sdkVersion = "";
        try {
            sdkVersion = Integer.toString(android.os.Build.VERSION.SDK_INT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sdkVersion;
    }

    /**
     * 获取系统版本
     */
    public static String getOsRelease() {
        String osVersion = "";
        try {
            osVersion = android.os.Build.VERSION.RELEASE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return osVersion;
    }

    /**
     * Same value as getOsRelease, the user-visible release string rather than the SDK number.
     */
    public static String getOsVersion() {
        return getOsRelease();
    }

    /**
     * 获取手机品牌名.
     */
    public static String getBrand() {
        String BRAND = "";
        try {
            BRAND = android.os.Build.BRAND;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return BRAND;
    }

    /**
     * 获取网络类型名称.
     */
    @SuppressLint("MissingPermission")
    public static String getNetworkTypeName(Context context) {
        String netWorkTypeName = "";
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null) {
                // Type and subtype names are joined with no separator, e.g. "MOBILE" and "LTE"
                // give "MOBILELTE"; with no active network the result is "".
                netWorkTypeName = info.getTypeName() + info.getSubtypeName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return netWorkTypeName;
    }

    /**
     * 获取手机国家ISO码. 返回格式为"CN"，"US"这样的2位大写字母缩写
     * 如果为空，则返回：""
     */
    public static String getSimCountryIso2(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Not wrapped in try, so a failure getting TelephonyManager reaches the caller. A null ISO
        // becomes "" and the rest is upper-cased, e.g. "cn" gives "CN".
        String iso = tm.getSimCountryIso();
        iso = iso == null ? "" : iso;
        return iso.toUpperCase();
    }

    /**
     * 判断网络是否已连接。如果存在一种，则返回true.
     */
    @SuppressLint("MissingPermission")
    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            // Uses isConnected, so a network that is still connecting counts as false; no active
            // network also gives false.
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo != null) {
                return networkInfo.isConnected();
            }
        }
        return false;
    }

    /**
     * 判断WiFi是否已连接
     */
    @SuppressLint("MissingPermission")
    public static boolean isWifiConnected(Context context) {
        if (context != null) {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Only the CONNECTED state counts; when no Wi-Fi info exists the state is null and the
            // result is false.
            NetworkInfo wifiInfo = manager.getNetworkInfo(
                    ConnectivityManager.TYPE_WIFI);
            NetworkInfo.State wifi = wifiInfo != null ? wifiInfo.getState() : null;

            if (NetworkInfo.State.CONNECTED == wifi) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断移动网络是否已连接
     */
    @SuppressLint("MissingPermission")
    public static boolean isMobileConnected(Context context) {
        if (context != null) {
            try {
                // Same check as for Wi-Fi but with the mobile network type, and any exception is
                // caught and yields false.
                NetworkInfo networkInfo = ((ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE))
                        .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (networkInfo != null) {
                    NetworkInfo.State mobile = networkInfo.getState();
                    if (NetworkInfo.State.CONNECTED == mobile) {
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * 获取当前的语言和国家，大写返回。如：ZH_CN
     */
    public static String getLocaleName() {
        Locale locale = Locale.getDefault();

        String language = locale.getLanguage();
        // The country is the second underscore-separated part of Locale.toString, e.g.
        // "zh_CN_#Hans" gives "CN"; a language-only locale such as "en" has no second part, so
        // country becomes "".
        String[] localParts = locale.toString().split("_");
        String country = (localParts != null && localParts.length >= 2) ? localParts[1] : null;

        // 注意：这里语言代码是2个字母小写，国家代码是2个字母大写
        // 比如"en"，"zh"是语言，"CH"，"CN"等是国家。
        // 国家和语言之间用下横线分割
        language = language == null ? "" : language;
        country = country == null ? "" : country;

        // E.g. "en" and "US" give "EN_US"; with no country the result ends in an underscore, as in
        // "EN_".
        return (language + "_" + country).toUpperCase();
    }

    /**
     * 获取SIM卡上的电话号码
     */
    @SuppressLint("MissingPermission")
    public static String getLine1Number(Context context) {
        String number = "";
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // Without a SIM card the result stays ""; getLine1Number may itself return null, which
            // is passed through.
            if (tm.hasIccCard()) {
                // 如果存在SIM，则返回卡上电话号码
                number = tm.getLine1Number();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return number;
    }

    /**
     * 用于描述当前屏幕的分辨率宽高(例：320x480)
     */
    public static String getScreenResolution(Context context) {
        try {
            Resources resources = context.getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            // Pixel sizes for the current orientation, e.g. 1080 wide and 2340 high give
            // "1080x2340".
            return dm.widthPixels + "x" + dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
