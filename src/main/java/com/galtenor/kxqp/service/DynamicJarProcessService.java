package com.galtenor.kxqp.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.appmanager.util.ApkUpdateChecker;
import com.galtenor.appmanager.util.CommonData;
import com.galtenor.appmanager.util.ParseJsonToSaveSpUtil;
import com.galtenor.appmanager.util.UpdateInfo;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.ui.HelloActivity;

/**
 * Background work started by the launcher screen. With the action
 * "&lt;pkg&gt;.action_check_new_version" it asks the update server (ApkUpdateChecker) for the
 * latest version; when a newer one is offered with a dialog (showDialog "2" or "3") and the user is
 * past the first-run privacy screen, it opens HelloActivity with the offer as the "fromCkService"
 * bundle, and HelloActivity shows the update dialog. The plain start (HelloActivity, on every
 * launch) reads the app's switches from its config server and stores them into the preferences they
 * name (ParseJsonToSaveSpUtil), then stops.
 */
public class DynamicJarProcessService extends Service {
    private static final String TAG = "DynamicJarProcessService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (TextUtils.equals(action, getPackageName() + ".action_check_new_version")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        checkNewVersion();
                    } catch (Exception e) {
                        Log.e(TAG, "checkNewVersion: " + e);
                    }
                    stopSelf(startId);
                }
            }, "check_new_version").start();
            return START_NOT_STICKY;
        }
        if (action == null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ParseJsonToSaveSpUtil.saveJsonToSp(getApplicationContext(),
                            VersionManager.getInstance().requestUrl(CommonData.APP_CONFIG_URL, false, 15000, 15000));
                    stopSelf(startId);
                }
            }, "app_config").start();
            return START_NOT_STICKY;
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void checkNewVersion() {
        Context context = getApplicationContext();
        ApkUpdateChecker checker = ApkUpdateChecker.getInstance(context);
        checker.fetchServerConfig(context, false);
        UpdateInfo info = checker.getServerConfig();
        if (info == null || TextUtils.isEmpty(info.getVersionCode())) {
            return;
        }
        int serverVersion;
        try {
            serverVersion = Integer.parseInt(info.getVersionCode().trim());
        } catch (NumberFormatException e) {
            return;
        }
        if (!checker.isGreater(checker.getVersionCode(), serverVersion)) {
            return;
        }
        String showDialog = info.getShowDialog();
        if (!TextUtils.equals(showDialog, "2") && !TextUtils.equals(showDialog, "3")) {
            return;
        }
        boolean agreed = getSharedPreferences("hello",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS)
                .getBoolean("nav", false);
        if (!agreed) {
            return;
        }
        Bundle offer = new Bundle();
        offer.putString("serverVersionCode", info.getVersionCode().trim());
        offer.putString("showDialog", showDialog);
        if (!TextUtils.isEmpty(info.getUrl())) {
            offer.putString("url", info.getUrl());
        }
        if (!TextUtils.isEmpty(info.getVersionName())) {
            offer.putString("verName", info.getVersionName());
        }
        if (!TextUtils.isEmpty(info.getContent())) {
            offer.putString("content", info.getContent());
        }
        String size = info.getSize();
        if (!TextUtils.isEmpty(size)) {
            try {
                offer.putFloat("size", Float.parseFloat(size));
            } catch (NumberFormatException e) {
                Log.e(TAG, "size: " + size);
            }
        }
        Intent hello = new Intent();
        hello.setComponent(new ComponentName(getPackageName(), HelloActivity.class.getName()));
        hello.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        hello.putExtra("fromCkService", offer);
        startActivity(hello);
    }
}
