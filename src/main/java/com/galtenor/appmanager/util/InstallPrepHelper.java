package com.galtenor.appmanager.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galtenor.kxqp.swipe.GlobalConfig;
import com.galtenor.kxqp.vm.AppInfoCache;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Gets the multi-app engine ready before an app is started or installed: the engine service must
 * be up. Launches asked for while it is not ready wait here and go on once it is.
 */
public class InstallPrepHelper {
    private static final String TAG = "InstallPrepHelper";
    private static InstallPrepHelper instance;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** "pkg_uid" of the launches waiting for the engine. */
    private static final Set<String> preparing = new HashSet<>();
    /** When the last launch started waiting for the engine (ms), 0 before any. */
    private long installBeginTime;

    public interface StartCallback {
        void onDone(boolean done);
    }

    public static synchronized InstallPrepHelper getInstance() {
        if (instance == null) {
            instance = new InstallPrepHelper();
        }
        return instance;
    }

    public long getInstallBeginTime() {
        return installBeginTime;
    }

    public static boolean isPrepared(Context context) {
        return AppInfoCache.getInstance().isServiceReady();
    }

    /** Starts getting the engine ready in the background, without waiting for it. */
    public static void prepare(Context context) {
        if (isPrepared(context)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppInfoCache.getInstance().waitForServiceReady();
            }
        }).start();
    }

    /** The launches of pkg in uid still waiting for the engine. */
    public static List<String> getPrepareList(Context context, String pkg, int uid) {
        List<String> list = new ArrayList<>();
        synchronized (preparing) {
            String key = pkg + "_" + uid;
            if (preparing.contains(key)) {
                list.add(key);
            }
        }
        return list;
    }

    public static boolean hasPhonePermission(Context context) {
        return GlobalConfig.hasPhoneStatePermission(context);
    }

    /** Waits for the engine in the background, then calls back on the main thread. */
    public void prepare(final Context context, String pkg, int uid, final StartCallback callback) {
        final String key = pkg + "_" + uid;
        installBeginTime = System.currentTimeMillis();
        synchronized (preparing) {
            preparing.add(key);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppInfoCache.getInstance().waitForServiceReady();
                final boolean done = isPrepared(context);
                LogUtil.debug(TAG, "prepare: " + key + ", done = " + done);
                synchronized (preparing) {
                    preparing.remove(key);
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onDone(done);
                        }
                    }
                });
            }
        }).start();
    }
}
