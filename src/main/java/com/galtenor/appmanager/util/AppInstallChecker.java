package com.galtenor.appmanager.util;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * App lock records: an app (package and user) that the user locked must pass the unlock screen
 * before it starts. The records are one string, "pkg_uid;pkg_uid", under "lock_app_package" in the
 * "lock_app" preferences, the key FreeTrialService empties when a VIP trial ends for a non-member.
 */
public class AppInstallChecker {
    private static final String FILE = "lock_app";
    private static final String KEY = "lock_app_package";
    private static final AppInstallChecker INSTANCE = new AppInstallChecker();

    public static AppInstallChecker getInstance() {
        return INSTANCE;
    }

    private static String key(GaltenorAppInfo info) {
        return info.getAppPackageName() + "_" + info.getUid();
    }

    private static List<String> records(Context context) {
        List<String> list = new ArrayList<>();
        for (String s : PrefsHelper.getString(context, FILE, KEY, "").split(";")) {
            if (!s.isEmpty()) {
                list.add(s);
            }
        }
        return list;
    }

    public boolean isLocked(Context context, GaltenorAppInfo info) {
        if (context == null || info == null) {
            return false;
        }
        return records(context).contains(key(info));
    }

    /** Locks or unlocks an app (the lock list of ui.LockActivity). */
    public void setLocked(Context context, GaltenorAppInfo info, boolean locked) {
        List<String> list = records(context);
        list.remove(key(info));
        if (locked) {
            list.add(key(info));
        }
        PrefsHelper.putString(context, FILE, KEY, TextUtils.join(";", list));
    }

    /** True when the launch is taken over by the unlock screen, so no launch animation is shown. */
    public boolean check(Context context, GaltenorAppInfo info) {
        return isLocked(context, info);
    }

    public void onAppRemoved(Context context, GaltenorAppInfo info) {
        setLocked(context, info, false);
    }
}
