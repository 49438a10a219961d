/*
 * Runs startup work off the calling thread: onCreate passes initWork to
 * ThreadUtil.runInBackground, which calls PlatSdk.clearCacheOnApiChange and then
 * BannerDataInit.init, the latter only when both the device and the app's target are at API 23 or
 * higher. onDestroy only logs.
 */
package com.galtenor.kxqp.ui;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Log;

import com.galtenor.appmanager.util.BannerDataInit;
import com.galtenor.appmanager.util.ThreadUtil;
import com.galtenor.kxqp.PlatSdk;

public class InitObserver {

    private Context context;

    public InitObserver(Context context) {
        this.context = context;
    }

    private void initWork() {
        Log.d("InitObserver", String.format("InitObserver/initWork:thread(%s)", Thread.currentThread().getName()));
        // Runs before the API level check, so it happens on every device.
        PlatSdk.clearCacheOnApiChange(context);
        checkPermissions();
    }

    private void checkPermissions() {
        // API 23 is the level that introduced runtime permissions; both the device and the target
        // version must reach it.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            int targetVersion = applicationInfo.targetSdkVersion;
            if (targetVersion >= 23) {
                setupPermissions();
            }
        }
   }

    private void setupPermissions() {
        BannerDataInit.init(context);
    }

    public void onCreate() {
        Log.d("InitObserver", String.format("InitObserver/onCreate:thread(%s)", Thread.currentThread().getName()));
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                initWork();
            }
        });
    }

    public void onDestroy() {
        Log.d("InitObserver", String.format("InitObserver/onDestroy:thread(%s)", Thread.currentThread().getName()));
    }
}
