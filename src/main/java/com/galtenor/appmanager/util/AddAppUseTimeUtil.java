/*
 * Keeps process-wide static state for usage timing and launch statistics: two wall-clock marks, a
 * pending launch target (package, uid, inner value) and several UI flags with plain accessors.
 * recordFirstLaunchUseTime turns the launch mark into a one-time duration report in whole seconds,
 * guarded by a stored boolean. setLaunchApp must run before onLaunchAppSuccess, which snapshots
 * the target through getLaunchApp, clears it, and reports path statistics on a background thread
 * using AddPathRecordUtil. Every field is static, so all callers share one state.
 */
package com.galtenor.appmanager.util;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.info.ApkInfoUser;
import com.galtenor.kxqp.sdk.EventTracker;
import com.galtenor.kxqp.swipe.GlobalConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用使用时间收集工具
 */
public class AddAppUseTimeUtil {

    public static Dialog dialog;
    /**
     * Zero until markStartTime runs; getElapsedSinceStart treats zero as unset and returns 0.
     */
    private static long startTime;
    /**
     * Zero until markLaunchTime runs; getElapsedSinceLaunch then returns 0, which makes
     * recordFirstLaunchUseTime skip its report.
     */
    private static long launchTime;
    public static boolean sessionActive;
    private static boolean stayPopFlag;
    public static boolean dialogVisible;
    private static boolean pendingFlag;
    private static boolean pathRecorded;
    /**
     * Launch target set by setLaunchApp and read by getLaunchApp; a null or empty package or a
     * negative uid counts as no target.
     */
    private static String launchPkg;
    private static int launchUid;
    private static int launchInner;

    /**
     * 设置弹窗
     */
    public static void setDialog(Dialog dialog) {
        AddAppUseTimeUtil.dialog = dialog;
    }

    public static void setPathRecorded(boolean added) {
        AddAppUseTimeUtil.pathRecorded = added;
    }

    public static boolean isPathRecorded() {
        return pathRecorded;
    }

    /**
     * 获取弹窗
     */
    public static Dialog getDialog() {
        return AddAppUseTimeUtil.dialog;
    }

    public static void setPendingFlag(boolean pendingFlag) {
        AddAppUseTimeUtil.pendingFlag = pendingFlag;
    }

    /**
     * 设置会话状态标志位
     */
    public static void setSessionActive(boolean state) {
        AddAppUseTimeUtil.sessionActive = state;
    }

    public static boolean isPendingFlag() {
        return pendingFlag;
    }

    public static void setStayPopFlag(boolean stayFlag) {
        AddAppUseTimeUtil.stayPopFlag = stayFlag;
    }

    public static boolean isSessionActive() {
        return sessionActive;
    }

    /**
     * 设置弹窗显示的标志位
     */
    public static void setDialogVisible(boolean visible) {
        AddAppUseTimeUtil.dialogVisible = visible;
    }

    public static boolean isStayPopFlag() {
        return stayPopFlag;
    }

    /**
     * 弹窗显示的标志位
     */
    public static boolean isDialogVisible() {
        return dialogVisible;
    }

    /**
     * 记录开始时间
     */
    public static void markStartTime() {
        startTime = System.currentTimeMillis();
    }

    /**
     * 获取距开始时间的时长
     */
    public static long getElapsedSinceStart() {
        long elapsed = 0;
        if (startTime > 0) {
            long endTime = System.currentTimeMillis();
            // Math.abs keeps the result non-negative even if the wall clock was set back between
            // the two reads.
            elapsed = Math.abs(endTime - startTime);
        }
        return elapsed;
    }

    /**
     * 记录启动时间
     */
    public static void markLaunchTime() {
        launchTime = System.currentTimeMillis();
    }

    /**
     * 获取距启动时间的时长
     */
    public static long getElapsedSinceLaunch() {
        long elapsed = 0;
        if (launchTime > 0) {
            long endTime = System.currentTimeMillis();
            elapsed = Math.abs(endTime - launchTime);
        }
        return elapsed;
    }

    /**
     * Reports the time since markLaunchTime at most once per install, because the flag in
     * app_use_time_file is written before the report. The stay-pop flag is cleared on every call.
     * With no launch mark the elapsed time is 0, so nothing is stored or reported and a later call
     * can still report.
     */
    public static void recordFirstLaunchUseTime(Context context) {
        setStayPopFlag(false);
        Boolean firstLaunched = PrefsHelper.getBoolean(context, "app_use_time_file",
                "app_use_first_launch_app", false);
        long elapsed = AddAppUseTimeUtil.getElapsedSinceLaunch();
        if (!firstLaunched && elapsed > 0) {
            long value;
            // Any positive duration under a second counts as 1, so the report is never 0; longer
            // ones round to the nearest second, e.g. 2499 ms gives 2 and 2500 ms gives 3.
            if (elapsed < 1000) {
                value = 1;
            } else {
                value = Math.round(elapsed * 1.0 / 1000);
            }
            PrefsHelper.putBoolean(context, "app_use_time_file",
                    "app_use_first_launch_app", true);
            EventTracker.getInstance().builder()
                    .setTitle("首次启动应用的使用时长")
                    .setEventId(29000)
                    .setDuration(value)
                    .report(context);
        }
    }

    /**
     * 启动应用成功后上报启动路径统计
     */
    public static void onLaunchAppSuccess(Context context, int type) {
        Log.d("AddAppUseTimeUtil", "launchAppSuccess: " + context + ", " + type);
        if (context == null) {
            return;
        }
        final Context appContext = context.getApplicationContext();

        // For option V installs whose first recorded apk version equals the current one, the first
        // successful launch turns first_start_app_by_new_user off and sets give_trial_vip; later
        // calls read false and skip both writes.
        if (GlobalConfig.isOptionV(appContext)
                && ApkInfoUser.getFirstApkVersion(appContext) == ApkInfoUser.checkApkVersion(appContext)) {
            final boolean firstStartNewUser = PrefsHelper.getBoolean(appContext, "user_phone_info",
                    "first_start_app_by_new_user", true);
            if (firstStartNewUser) {
                PrefsHelper.putBoolean(appContext, "user_phone_info",
                        "first_start_app_by_new_user", false);
                PrefsHelper.putBoolean(appContext, "user_phone_info",
                        "give_trial_vip", true);
            }
        }
        PrefsHelper.putBoolean(appContext, "user_phone_info", "launch_app_success", true);

        // The target is copied before it is cleared, so a repeated success call finds getLaunchApp
        // returning null and reports nothing; the background task uses only this copy.
        final Map<String, Object> map = getLaunchApp();
        setLaunchApp(null, 0);
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                Log.d("AddAppUseTimeUtil", "launchAppSuccess: map = " + map);
                if (map != null) {
                    try {
                        String pkg = (String) map.get("pkg");
                        // These casts unbox the stored Integers; a missing key or wrong type
                        // throws and is caught below, which skips both the report and the
                        // notification step.
                        int uid = (int) map.get("uid");
                        int inner = (int) map.get("inner");
                        int localAbi = ActionManager.getLocalAbi(pkg, appContext);
                        Boolean onlyIcon = PrefsHelper.getBoolean(appContext,
                                "statistic", "add_path_only_icon_" + uid + "_" + pkg, false);
                        // type 1 selects the first event id and title; any other value selects the
                        // onResume variant.
                        final int eventId = type == 1 ? 109000 : 39000;
                        final String title = type == 1 ?
                                "激活路径统计-启动应用成功" :
                                "激活路径统计-启动应用成功onResume";
                        // The path key packs the stored path and the only-icon flag into one int,
                        // as built by AddPathRecordUtil.buildPathKey.
                        EventTracker.getInstance().builder()
                                .setTitle(title)
                                .setEventId(eventId)
                                .setPathKey(AddPathRecordUtil.buildPathKey(appContext, pkg, uid))
                                .setParams(ParamsBuilder.getInstance().create()
                                        .put("pkg", pkg)
                                        .put("uid", uid + "")
                                        .put("onlyIcon", onlyIcon)
                                        .put("localAbi", localAbi + "")
                                        .put("inner", inner)
                                        .put("path", AddPathRecordUtil.getInstance(appContext).getPath(uid, pkg))
                                        .build())
                                .report(appContext);

                        // If the user is already back home the launcher notification is shown now;
                        // otherwise only the already-sent flag is stored.
                        if (LauncherNotificationHelper.isAlreadyBackHome(appContext)) {
                            LauncherNotificationHelper.showLauncherNotification(appContext);
                        } else {
                            LauncherNotificationHelper.setAlreadySendNotification(appContext, true);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Overload that stores inner as 0; setLaunchApp(null, 0) is how onLaunchAppSuccess clears the
     * target.
     */
    public static void setLaunchApp(String pkg, int uid) {
        setLaunchApp(pkg, uid, 0);
    }

    public static void setLaunchApp(String pkg, int uid, int inner) {
        Log.d("AddAppUseTimeUtil", "setLaunchApp: " + pkg + ", " + uid + ", " + inner);
        launchPkg = pkg;
        launchUid = uid;
        launchInner = inner;
    }

    public static Map<String, Object> getLaunchApp() {
        Log.d("AddAppUseTimeUtil", "getLaunchApp: ");
        // uid 0 passes this check; only negative uids and empty packages are rejected.
        if (TextUtils.isEmpty(launchPkg) || launchUid < 0) {
            return null;
        }
        // A new map on each call, so the caller keeps its values after the static fields are
        // cleared.
        Map<String, Object> ret = new HashMap<>();
        ret.put("pkg", launchPkg);
        ret.put("uid", launchUid);
        ret.put("inner", launchInner);
        return ret;
    }
}
