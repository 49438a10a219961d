package com.galtenor.appmanager.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.galtenor.kxqp.util.info.ApkInfo;

/**
 * A key/value store over one SharedPreferences file. getInstance(ctx) is the app's settings file
 * (update state such as isNewVersion, isCheckVn, MD5, mVerName); of(ctx, name) opens any other
 * named file. Writes are committed at once.
 */
public class SettingsStore {
    private static final String DEFAULT_FILE = "settings_store";
    private static SettingsStore sInstance;

    private final SharedPreferences prefs;

    private SettingsStore(Context context, String name) {
        prefs = context.getSharedPreferences(name,
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
    }

    public static synchronized SettingsStore getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SettingsStore(context.getApplicationContext(), DEFAULT_FILE);
        }
        return sInstance;
    }

    public static SettingsStore of(Context context, String name) {
        return new SettingsStore(context, name);
    }

    /**
     * First-run defaults, applied when the intro guide opens (NavActivity2). Records the version
     * this user first installed under "new_user_version" (read by ApkInfoUser.getFirstApkVersion and
     * MainActivity's exit dialog; nothing else writes it). An existing value is kept, so a later
     * run never moves it.
     */
    public static void applyDefaults(Context context, SharedPreferences prefs) {
        if (context == null || prefs == null || prefs.contains("new_user_version")) {
            return;
        }
        prefs.edit().putInt("new_user_version", ApkInfo.getApkVersionCode(context)).commit();
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    public void remove(String key) {
        prefs.edit().remove(key).commit();
    }

    public void clear() {
        prefs.edit().clear().commit();
    }
}
