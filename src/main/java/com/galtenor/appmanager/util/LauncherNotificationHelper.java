/*
 * Schedules a one-time notification after the user returns to the home screen, keyed on app info
 * stored as {pkg, uid} JSON. All state lives in the "HomeOrBackNotificationOpertor" preferences:
 * the already_back_home and already_send_notification flags, duration_time, and the last launched,
 * last install and last installed app. Setting the home flag, or recording an installed app while
 * home, calls showLauncherNotification. That method works out a delay and starts SmtServService
 * with a package-derived action. handleShowNotificationAction matches that action and posts
 * sendBackHomeNotification after the delay. Sending sets the sent flag, which also zeroes
 * duration_time so resumeLauncherNotification has nothing to reschedule.
 */
package com.galtenor.appmanager.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.AppHelper;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.ShortCutActivity;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.vm.AppInfoCache;
import com.galtenor.kxqp.sdk.EventTracker;
import com.galtenor.kxqp.swipe.notch.NotchHelper;
import com.galtenor.kxqp.ui.InitialData;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 退回主页/后台桌面之后，向用户发送提示消息
 */

public class LauncherNotificationHelper {
    /**
     * Put into the tap intent as the "from" extra.
     */
    public static String notificationServiceName = "notification";
    /**
     * Default delay is 10 s; 5 s if the last launched app is running, minus the time since launch.
     * With no launch record it falls back to 10 s, or 2 s when the fallback app's download status
     * is 1, with no subtraction. Running and launched 1500 ms ago gives 3500. Not running and 9000
     * ms ago gives 1000, raised to 2000. 12000 ms ago gives -2000, so nothing is scheduled.
     */
    public static void showLauncherNotification(Context context){
        boolean isAlreadySendNotification = isAlreadySendNotification(context);
        Log.d("HomeOrBackNotificationO", "showLancherNotification: "
                + isAlreadySendNotification);
        // The sent flag reads true when never stored, so this returns early until something stores
        // false.
        if(isAlreadySendNotification || !isAlreadyBackHome(context)){
            return;
        }
        //<editor-fold desc="根据最近打开的应用，判断显示通知的时机">
        long durationTime = 10 * 1000;//单位毫秒，默认是10秒

        final GaltenorAppInfo appInfo = getAppInfoFromJson(context,getLastLaunchApp(context));
        if(appInfo == null){//获取不到最近启动应用
            //依次尝试最近安装、已安装的应用
            String lastInstallInfo = getLastInstallInfo(context);
            GaltenorAppInfo lastAppInfo = getAppInfoFromJson(context, lastInstallInfo);
            if(lastAppInfo == null){
                String lastInstalledInfo = getLastInstalledInfo(context);
                // When both strings are equal, including both null, the same lookup has already
                // failed, so it is skipped.
                if(!TextUtils.equals(lastInstalledInfo,lastInstallInfo)){
                    lastAppInfo = getAppInfoFromJson(context,lastInstalledInfo);
                }
            }

            if (lastAppInfo != null) {
                if(lastAppInfo.getDownloadStatus() == 1){
                    durationTime = 2 * 1000;//下载状态为1时，设置触发时间2秒。
                }
            }
        }else{
            boolean isRunning = PlatSdk.getInstance().isAppRunning(
                    context, appInfo.getAppPackageName(), appInfo.getUid());
            if(isRunning){

                durationTime = 5 * 1000;//应用正在执行时，设置触发时间为5秒。
            }
            // Subtracting makes the delay count from the launch rather than from now.
            long elapsedSinceLaunch = AddAppUseTimeUtil.getElapsedSinceLaunch();
            durationTime -= elapsedSinceLaunch;
        }
        // A zero or negative delay means the window has passed. The notification is marked as sent
        // without being shown, which also zeroes duration_time.
        if(durationTime > 0){
            //最短两秒触发时间
            if(durationTime < 2000){
                durationTime = 2000;
            }
            //记录触发时间
            PrefsHelper.putLong(context,"HomeOrBackNotificationOpertor",
                    "duration_time", durationTime);
            //设置退回主页之后一段时间再发送
            scheduleShowNotification(context,durationTime);
        }else{
            Log.d("HomeOrBackNotificationO", "showLancherNotification: "
                    + durationTime);
            setAlreadySendNotification(context,true);
        }
        //</editor-fold>

    }

    /**
     * Returns null for null or empty input, or when the JSON cannot be parsed (the exception is
     * logged). A missing "pkg" becomes "" and a missing "uid" becomes 0 before the lookup.
     */
    private static GaltenorAppInfo getAppInfoFromJson(Context context,String appInfoJson){
        if(!TextUtils.isEmpty(appInfoJson)){
            try{
                JSONObject jsonObject = new JSONObject(appInfoJson);
                String pkg = jsonObject.optString("pkg");
                int uid = jsonObject.optInt("uid");
                return InitialData.getInstance(context).getAppInfo(-1, uid, pkg);
            }catch (Exception e){
                Log.e("HomeOrBackNotificationO", "getClickGaltenorAppInfo: " + e);
            }
        }
        return null;
    }

    /**
     * The same builder both creates and matches the action; for example "com.example" gives
     * "com.example.action_show_lancher_notification".
     */
    public static String getShowNotificationAction(String packageName){
        return packageName + ".action_show_lancher_notification";
    }


    /**
     * Only a positive delay starts the service, so a stored duration of 0 schedules nothing.
     * Failures from startService are logged, not thrown.
     */
    private static void scheduleShowNotification(Context context,long delayTime){
        try{
            if(delayTime > 0){
                Intent intent = new Intent(context, SmtServService.class);
                intent.setAction(getShowNotificationAction(context.getPackageName()));
                // Read back by handleShowNotificationAction, which uses 0 if the extra is absent.
                intent.putExtra("duration",delayTime);
                context.startService(intent);
            }
        }catch (Exception e){
            Log.e("HomeOrBackNotificationO", "handle: " + e);
        }

    }

    /**
     * 设置最近启动应用
     * @param context 上下文
     * @param pkg 应用包名
     */
    public static void setLauncherInfo(Context context,String pkg,int uid){
        JSONObject jsonObject = new JSONObject();
        try {
            Log.d("HomeOrBackNotificationO", "setLauncherInfo: " + pkg);
            jsonObject.put("pkg",pkg);
            jsonObject.put("uid",uid);
            PrefsHelper.putString(context,"HomeOrBackNotificationOpertor",
                    "app_last_launch_app", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when nothing was stored, which getAppInfoFromJson turns into null.
     */
    private static String getLastLaunchApp(Context context){
        final String ls = PrefsHelper.getString(context, "HomeOrBackNotificationOpertor",
                "app_last_launch_app",null);
        Log.d("HomeOrBackNotificationO", "getLauncherInfo: " + ls);
        return ls;
    }
    private static String getLastInstallInfo(Context context){
        final String lastInstallInfo = PrefsHelper.getString(context, "HomeOrBackNotificationOpertor",
                "app_last_install_info",null);
        Log.d("HomeOrBackNotificationO", "getLastInstallInfo: "
                + lastInstallInfo);
        return lastInstallInfo;
    }

    private static String getLastInstalledInfo(Context context){
        final String lastInstalledInfo = PrefsHelper.getString(context, "HomeOrBackNotificationOpertor",
                "app_last_installed_info",null);
        Log.d("HomeOrBackNotificationO", "getLastInstalledInfo: "
                + lastInstalledInfo);
        return lastInstalledInfo;
    }

    /**
     * 发送后台通知
     */
    public static void sendBackHomeNotification(final Context context,boolean isAlreadySendNotification){
        if(isAlreadySendNotification){
            return;
        }
        try{
            NotificationManager manager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            final GaltenorAppInfo appInfo = getAppInfoFromJson(context,getLastLaunchApp(context));
            //内容不同：有最近启动应用时多了应用名称
            final String title = NotchHelper.getStringByName(context, "back_home_notification_title");
            // A one-element array lets the UI-thread runnable replace the text, since captured
            // locals must be effectively final.
            final String[] content = {NotchHelper.getStringByName(context,
                    appInfo == null ? "back_home_notification_content1"
                            : "back_home_notification_content2")};
            GaltenorAppInfo galtenorAppInfo = null;
            if(appInfo == null){//获取不到最近启动应用
                //依次尝试最近安装、已安装的应用
                String lastInstallInfo = getLastInstallInfo(context);
                galtenorAppInfo = getAppInfoFromJson(context, lastInstallInfo);
                if(galtenorAppInfo == null){
                    String lastInstalledInfo = getLastInstalledInfo(context);
                    if(!TextUtils.equals(lastInstalledInfo,lastInstallInfo)){
                        galtenorAppInfo = getAppInfoFromJson(context,lastInstalledInfo);
                    }
                    //取应用列表中的最后一个
                    if (galtenorAppInfo == null) {
                        ArrayList<GaltenorAppInfo> recentAppList = InitialData.getInstance(context).getAppList(-1);
                        if(recentAppList != null && recentAppList.size() > 0){
                            galtenorAppInfo = recentAppList.get(recentAppList.size() - 1);
                        }
                    }
                }
            }

            // Returns without setting the sent flag, so a later scheduled attempt can still try.
            if (appInfo == null && galtenorAppInfo == null) {
                Log.d("HomeOrBackNotificationO", "showLancherNotification: " + "null");
                return;
            }
            final GaltenorAppInfo appInfo2Final = appInfo != null ? appInfo : galtenorAppInfo;

            // The ApplicationInfo lookup runs on a background thread. The notification is built on
            // the UI thread, and only if that lookup returns non-null; otherwise nothing is sent
            // and the flag stays unchanged.
            ThreadUtil.runInBackground(new Runnable() {
                @Override
                public void run() {
                    ThreadUtil.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            //能取到应用信息时才发送通知
                            ApplicationInfo applicationInfo = AppInfoCache.getInstance()
                                    .getApplicationInfo(appInfo2Final.getUid(),appInfo2Final
                                            .getAppPackageName(), 0);
                            Log.d("HomeOrBackNotificationO", "run: applicationInfo = " + applicationInfo);
                            if (applicationInfo != null) {
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The flag is set first, so any delayed runnable that
                                        // checks it afterwards sees true and skips. The call also
                                        // zeroes duration_time.
                                        setAlreadySendNotification(context, true);
                                        Log.d("HomeOrBackNotificationO",
                                                "showLancherNotification: " + appInfo2Final);
                                        // Fills the first format specifier with the app name. If
                                        // the template has no specifier, Java ignores the extra
                                        // argument.
                                        content[0] = String.format(content[0],appInfo2Final.getAppName());
                                        Intent intent1 = new Intent(context,ShortCutActivity.class);
                                        intent1.putExtra("gameid", appInfo2Final.getGameId());
                                        intent1.putExtra("savePath", appInfo2Final.getPath());
                                        intent1.putExtra("gamelib", appInfo2Final.getAppPackageName());
                                        intent1.putExtra("user", appInfo2Final.getUid());
                                        intent1.putExtra("from", notificationServiceName);
                                        // Request code 0 with FLAG_UPDATE_CURRENT means a later
                                        // notification replaces the extras of the earlier pending
                                        // intent.
                                        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
                                        new NotificationUtil.NotificationBuilder()
                                                .setIconName("icon")
                                                .setTitle(title)
                                                .setText(content[0])
                                                .setNotificationId(0)
                                                .setImportance(NotificationManager.IMPORTANCE_HIGH)
                                                .setNoClear(false)
                                                .setIntent(pendingIntent)
                                                .setNotify(true)
                                                .build(context);
                                        //激活路径统计-通知栏展示
                                        ThreadUtil.runInBackground(new Runnable() {
                                            @Override
                                            public void run() {
                                                final String pkg = appInfo2Final.getAppPackageName();
                                                final int uid = appInfo2Final.getUid();
                                                try {
                                                    // Reports the show event off the UI thread; any
                                                    // exception is printed and dropped. isMultiApk is
                                                    // sent as 2 for true and 1 for false.
                                                    EventTracker.getInstance().newEvent()
                                                            .setName("激活路径统计-通知栏展示")
                                                            .setId(116000)
                                                            .setType(1)
                                                            .setData(AddPathRecordUtil.getInstance(context).getPath(uid, pkg))
                                                            .setParams(ParamsBuilder.create()
                                                                    .withDefaults()
                                                                    .put("pkg", pkg)
                                                                    .put("uid", uid)
                                                                    .put("localAbi", ActionManager.getLocalAbi(pkg, context))
                                                                    .put("localVer", AppHelper.getVersionCode(context, pkg))
                                                                    .put("isMultiApk", AppHelper.isMultiApk(context, pkg) ? 2 : 1).build()).report(context);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                });

                            }
                        }
                    });
                }
            });

        }catch (Exception e){
            Log.e("HomeOrBackNotificationO", "showLauncherNotification: "+ e);
        }
    }

    /**
     * 处理延时显示通知的 action，匹配时返回 true
     */
    public static boolean handleShowNotificationAction(final Context context,Intent intent,
            Handler handler){
        // Returns false for any other action, so the caller can handle that intent itself.
        if(TextUtils.equals(intent.getAction(),getShowNotificationAction(context.getPackageName()))){
            final long durationTime = intent.getLongExtra("duration",0L);
            Log.d("HomeOrBackNotificationO", "handleActionShowLancherNotification: "
                    + durationTime);
            // The sent flag is read when the runnable runs, not when it is posted, so a send that
            // happens in the meantime suppresses this one.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try{
                        sendBackHomeNotification(context,isAlreadySendNotification(context));
                    }catch (Exception e){
                        Log.e("HomeOrBackNotificationO", "run: "+e);
                    }
                }
            },durationTime);
            return true;
        }
        return false;
    }

    /**
     * Does nothing unless the home flag is set. It schedules the full stored delay again, not the
     * time left, and a stored 0 schedules nothing.
     */
    public static void resumeLauncherNotification(Context context){
        if(!isAlreadyBackHome(context)){
            return;
        }
        //获取定时器时间，重新设置定时器
        long durationTime = PrefsHelper.getLong(context,"HomeOrBackNotificationOpertor",
                "duration_time", 0L);
        scheduleShowNotification(context,durationTime);
    }

    /**
     * 设置最新安装应用
     * @param context 上下文
     * @param pkg 应用包名
     */
    public static void setLastInstallInfo(Context context,String pkg,int uid){
        JSONObject jsonObject = new JSONObject();
        try {
            Log.d("HomeOrBackNotificationO", "setLastInstallInfo: " + pkg);
            jsonObject.put("pkg",pkg);
            jsonObject.put("uid",uid);
            PrefsHelper.putString(context,"HomeOrBackNotificationOpertor",
                    "app_last_install_info", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置退回后台桌面
     */
    public static void setAlreadyBackHome(Context context,boolean alreadyBackHome){
        PrefsHelper.putBoolean(context,"HomeOrBackNotificationOpertor",
                "already_back_home", alreadyBackHome);
        if(alreadyBackHome){
            showLauncherNotification(context);
        }
    }

    /**
     * Stores the record, then starts a show attempt if the user is already home.
     */
    public static void recordInstalledApp(Context context,String pkg, int uid){
        JSONObject jsonObject = new JSONObject();
        try {
            Log.d("HomeOrBackNotificationO", "setLastInstalledInfo: " + pkg);
            jsonObject.put("pkg",pkg);
            jsonObject.put("uid",uid);
            PrefsHelper.putString(context,"HomeOrBackNotificationOpertor",
                    "app_last_installed_info", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(isAlreadyBackHome(context)){
            showLauncherNotification(context);
        }
    }

    /**
     * Only true zeroes duration_time; storing false leaves it as it is.
     */
    public static void setAlreadySendNotification(Context context,boolean isAlreadySend){
        if(isAlreadySend){
            PrefsHelper.putLong(context,"HomeOrBackNotificationOpertor",
                    "duration_time", 0L);
        }
        PrefsHelper.putBoolean(context,"HomeOrBackNotificationOpertor",
                "already_send_notification", isAlreadySend);
    }

    /**
     * @return true表示已退回后台桌面
     */
    public static boolean isAlreadyBackHome(Context context){
        return PrefsHelper.getBoolean(context,"HomeOrBackNotificationOpertor",
                "already_back_home",false);
    }

    /**
     * Defaults to true, so a fresh install counts as already sent.
     */
    public static boolean isAlreadySendNotification(Context context){
        return PrefsHelper.getBoolean(context,"HomeOrBackNotificationOpertor",
                "already_send_notification",true);
    }
}
