package com.galtenor.appmanager.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.galtenor.kxqp.common.PrefsHelper;

/**
 * The user/login store. The signed-in user lives in the "USERINFO" preferences: login state
 * (CommonData.USER_STATUS), account id "USER_ID" (the rid), VIP type "USER_V001" and the profile
 * keys of CommonData. The push/device uid is the "uid" string of the "userInfo" preferences.
 * Other per-user switches are kept in the "config_manager" preferences.
 *
 * The rid is the account's key everywhere: getRid, getUserId, getUserKey, getUserPrefix, getPrefix
 * and getConfigValue all return it, so per-user keys such as rid + "HASEXPIRATION" are the same
 * whichever name a screen uses.
 */
public class ConfigManager {
    private static final String USER_FILE = "USERINFO";
    private static final String DEVICE_USER_FILE = "userInfo";
    private static final String CONFIG_FILE = "config_manager";
    private static final String KEY_RID = "USER_ID";
    private static final String KEY_VIP = "USER_V001";

    private static ConfigManager instance;

    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    private SharedPreferences userPrefs(Context context) {
        return context.getSharedPreferences(USER_FILE,
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
    }

    // ---- reads and writes on a given preferences file ----

    public String get(SharedPreferences sp, String key) {
        return sp.getString(key, "");
    }

    public String getString(SharedPreferences sp, String key) {
        return sp.getString(key, "");
    }

    public String getUserString(SharedPreferences sp, String key) {
        return getString(sp, key);
    }

    public int getInt(SharedPreferences sp, String key) {
        return sp.getInt(key, 0);
    }

    public int getUserInt(SharedPreferences sp, String key) {
        return getInt(sp, key);
    }

    public boolean getBoolean(SharedPreferences sp, String key) {
        return sp.getBoolean(key, false);
    }

    public boolean getUserBoolean(SharedPreferences sp, String key) {
        return getBoolean(sp, key);
    }

    public boolean getValue(SharedPreferences sp, String key) {
        return getBoolean(sp, key);
    }

    public void putString(SharedPreferences sp, String key, String value) {
        sp.edit().putString(key, value).commit();
    }

    public void putInt(SharedPreferences sp, String key, int value) {
        sp.edit().putInt(key, value).commit();
    }

    public void putBoolean(SharedPreferences sp, String key, boolean value) {
        sp.edit().putBoolean(key, value).commit();
    }

    public void set(SharedPreferences sp, String key, String value) {
        putString(sp, key, value);
    }

    public void set(SharedPreferences sp, String key, int value) {
        putInt(sp, key, value);
    }

    public void set(SharedPreferences sp, String key, boolean value) {
        putBoolean(sp, key, value);
    }

    public void setFlag(SharedPreferences sp, String key, boolean value) {
        putBoolean(sp, key, value);
    }

    public void saveInt(SharedPreferences sp, String key, int value) {
        putInt(sp, key, value);
    }

    public void saveVipType(SharedPreferences sp, String key, int value) {
        putInt(sp, key, value);
    }

    // ---- login and account ----

    public boolean isLoggedIn(Context context) {
        return userPrefs(context).getBoolean(CommonData.USER_STATUS, false);
    }

    public boolean isLogin(Context context) {
        return isLoggedIn(context);
    }

    public String getRid(Context context) {
        return String.valueOf(userPrefs(context).getInt(KEY_RID, 0));
    }

    public String getUserId(Context context) {
        return getRid(context);
    }

    public String getUserKey(Context context) {
        return getRid(context);
    }

    public String getUserPrefix(Context context) {
        return getRid(context);
    }

    public String getPrefix(Context context) {
        return getRid(context);
    }

    public String getConfigValue(Context context) {
        return getRid(context);
    }

    public String getUid(Context context) {
        return context.getSharedPreferences(DEVICE_USER_FILE,
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS)
                .getString("uid", "");
    }

    public boolean isUidEnabled(Context context) {
        return !TextUtils.isEmpty(getUid(context));
    }

    /** The Alipay app id, kept in "ali_app"/"app_id" (the ads code reads the same entry). */
    public String getAppId(Context context) {
        return PrefsHelper.getString(context, "ali_app", "app_id", "");
    }

    // ---- VIP type ("USER_V001"); 4 and values up to 1 are not VIP ----

    public int getVipLevel(Context context) {
        return userPrefs(context).getInt(KEY_VIP, 0);
    }

    public int getVipType(Context context) {
        return getVipLevel(context);
    }

    public void setVipType(Context context, int type) {
        putInt(userPrefs(context), KEY_VIP, type);
    }

    public String getVip(Context context) {
        return String.valueOf(getVipLevel(context));
    }

    public boolean isVipValid(Context context) {
        int vip = getVipLevel(context);
        return vip > 1 && vip != 4;
    }

    /** Set once a VIP type above 1 has come from the server; read as "special user". */
    public void setFlag(Context context, boolean value) {
        PrefsHelper.putBoolean(context, CONFIG_FILE, "vip_flag", value);
    }

    public void setUserFlag(Context context, boolean value) {
        setFlag(context, value);
    }

    public void setVip(Context context, boolean value) {
        setFlag(context, value);
    }

    public boolean hasFlag(Context context) {
        return PrefsHelper.getBoolean(context, CONFIG_FILE, "vip_flag", false);
    }

    public boolean hasLockedApps(Context context) {
        return hasFlag(context);
    }

    public boolean isSpecialUser(Context context) {
        return hasFlag(context);
    }

    /** Marks the VIP state as changed, to be read again from the server. */
    public void setVipRefreshed(Context context, boolean value) {
        PrefsHelper.putBoolean(context, CONFIG_FILE, "vip_refreshed", value);
    }

    public void refreshState(Context context, boolean value) {
        setVipRefreshed(context, value);
    }

    public void saveFreeFlag(Context context, boolean value) {
        PrefsHelper.putBoolean(context, CONFIG_FILE, "free_flag", value);
    }

    /** Whether a no-ad (type 5) VIP may upgrade; a server switch, off until stored. */
    public boolean checkNeedUpgrade(Context context) {
        return PrefsHelper.getBoolean(context, CONFIG_FILE, "vip_upgrade_allowed", false);
    }

    public boolean isAllowed(Context context) {
        return checkNeedUpgrade(context);
    }

    public boolean isVipAdOnly(Context context) {
        return checkNeedUpgrade(context);
    }

    public boolean isProxyUser(Context context) {
        return PrefsHelper.getBoolean(context, CONFIG_FILE, "proxy_user", false);
    }

    public boolean isHwGiftAvailable(Context context) {
        return isProxyUser(context);
    }

    // ---- tickets ----

    public String getBoundTicketId(Context context) {
        return PrefsHelper.getString(context, CONFIG_FILE, "bound_ticket_id", "");
    }

    public boolean isTicketBound(Context context) {
        return !TextUtils.isEmpty(getBoundTicketId(context));
    }

    // ---- switches ----

    /** Multi-engine entry switch: 1 shows the entry. */
    public int getMultiIconOpen(Context context) {
        return PrefsHelper.getInt(context, CONFIG_FILE, "multi_icon_open", 0);
    }

    public int getMultiIconState(Context context) {
        return getMultiIconOpen(context);
    }

    public void setMultiIconState(Context context, int state) {
        PrefsHelper.putInt(context, CONFIG_FILE, "multi_icon_open", state);
    }

    /** Data-move entry switch: 1 shows the data-move tile on the home grid. */
    public int getDataMoveIconOpen(Context context) {
        return PrefsHelper.getInt(context, CONFIG_FILE, "data_move_icon_open", 0);
    }

    /** Server switch that hides the recommended-app tile of the home grid. */
    public boolean isRecommendHidden(Context context) {
        return PrefsHelper.getBoolean(context, CONFIG_FILE, "recommend_hidden", false);
    }

    /** Private mode: 1 on, 0 off, -1 unset. */
    public int getPrivateMode(Context context) {
        return PrefsHelper.getInt(context, CONFIG_FILE, "private_mode", -1);
    }

    public void setPrivateMode(Context context, int mode) {
        PrefsHelper.putInt(context, CONFIG_FILE, "private_mode", mode);
    }

    public void setMode(Context context, int mode) {
        setPrivateMode(context, mode);
    }
}
