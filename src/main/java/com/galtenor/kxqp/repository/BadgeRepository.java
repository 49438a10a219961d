package com.galtenor.kxqp.repository;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * The count behind the add-page badge: installed launchable apps, re-counted on refresh (for
 * example once the app-list permission is granted) and kept in preferences.
 */
public class BadgeRepository {
    private static BadgeRepository instance;

    private final Context context;

    private BadgeRepository(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized BadgeRepository getInstance(Context context) {
        if (instance == null) {
            instance = new BadgeRepository(context);
        }
        return instance;
    }

    public void refresh() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager pm = context.getPackageManager();
        int count = pm.queryIntentActivities(launcher, 0).size();
        context.getSharedPreferences("badge_info", Context.MODE_PRIVATE).edit()
                .putInt("installed_apps", count).apply();
    }
}
