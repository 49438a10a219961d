/*
 * Installs a process-wide uncaught-exception handler that, on the first crash, records crash
 * counts in shared preferences, clears the current-game keys, broadcasts the crash and hands the
 * exception to CrashReportProcessService, then kills the process. install must run before any
 * crash so that mContext and the previous default handler are set. uncaughtException reads
 * currentGamePath before clearing it and builds the report's pkg extra from the game archive when
 * that path names an existing file. Any exception thrown while reporting falls back to the
 * previous default handler.
 */
package com.github.obnotix;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.galtenor.kxqp.GameUtilBuild;
import com.galtenor.kxqp.service.CrashReportProcessService;
import com.galtenor.kxqp.swipe.SwipeHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.Thread.UncaughtExceptionHandler;

public class CrashHandler implements UncaughtExceptionHandler
{
    /**
     * Created eagerly when the class loads, so getInstance always returns the same object; install
     * decides whether it is actually used.
     */
    private static CrashHandler sInstance = new CrashHandler();
    private UncaughtExceptionHandler mDefaultHandler;
    private String mProcessName = null;
    private String mPendingName = null;
    private String mPendingTag = null;

    private Context mContext = null;
    /**
     * Static and never reset, so crash handling runs at most once per process, even when several
     * threads crash.
     */
    private static boolean done = false; //全局变量 防止重复奔溃响应

    private CrashHandler(){
        Log.d("CrashHandler", "CrashHandler");
    }

    public static CrashHandler getInstance(){
        return sInstance;
    }

    private String getProcessName(Context context){
        String processName = null;
        try {
            // /proc/<pid>/cmdline holds the process name followed by NUL bytes; trim strips them
            // because String.trim removes every leading and trailing char at or below U+0020.
            // Returns null if the read fails.
            File file  = new File("/proc/" + android.os.Process.myPid() + "/" + "cmdline");
            BufferedReader mBufferedReader = new BufferedReader(new FileReader(file));
            processName = mBufferedReader.readLine().trim();
            mBufferedReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return processName;
    }

    public void install(Context context){
        // The previous handler is kept before replacing it so the catch path below can still
        // delegate to it.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        // The application context is stored rather than the given one, so the handler does not
        // hold an Activity for the life of the process.
        mContext = context.getApplicationContext();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The check and the set happen under the class lock, so when two threads crash together
        // only one proceeds and the other just logs and returns.
        synchronized (CrashHandler.class) {
            if(done){
                Log.d("CrashHandler", "uncaughtException already handled");
                return;
            }
            done = true;
        }
        try {
            Log.e("CrashHandler", "uncaughtException(): ex = " + (ex != null ?ex.toString() : "null"));
            if (ex != null) {
                ex.printStackTrace();
            }
            /*
             * 最好在fcs前把一些数据保存下来
             */
            SharedPreferences gameinfo = mContext.getSharedPreferences("gameInfo", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE
                        : Context.MODE_MULTI_PROCESS);
            // Read before the removals below, because those clear this key.
            String currentGamePath = gameinfo.getString("currentGamePath", null);
            SharedPreferences platformApps = mContext.getSharedPreferences("platform_apps_count", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE
                    : Context.MODE_MULTI_PROCESS);
            {
                /*
                 * 记录主版本号崩溃情况
                 */
                GameUtilBuild build = GameUtilBuild.getIntance();
                build.setContext(mContext);
                // A non-numeric version string throws NumberFormatException, which skips the rest
                // of the reporting and goes to the catch block.
                int curMainVer = Integer.parseInt(build.getCurrentMainVersion());
                // The main process carries the package name as its process name, so other
                // processes skip this count.
                if(build.getMainVersion() < curMainVer && mContext.getPackageName().equals(getProcessName(mContext))){
                    /*
                     * 仅需记录主进程此条消息即可.
                     */
                    int recordMainVer = platformApps.getInt("crashed_main_ver", 0);
                    int crashCount = platformApps.getInt("crash_count", 0);
                    // Example: stored crashed_main_ver 3 and curMainVer 4 resets crash_count to 1
                    // and stores 4; a later crash on version 4 raises crash_count to 2.
                    if(curMainVer > recordMainVer){
                        platformApps.edit().putInt("crash_count", 1).commit();
                        platformApps.edit().putInt("crashed_main_ver", curMainVer).commit();
                    }else{
                        platformApps.edit().putInt("crash_count", crashCount + 1).commit();
                    }
                }
            }
            mContext.getSharedPreferences("gameInfo", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE
                        : Context.MODE_MULTI_PROCESS).edit().remove("currentGameId").commit();
            mContext.getSharedPreferences("gameInfo", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE
                        : Context.MODE_MULTI_PROCESS).edit().remove("currentGamePath").commit();
            mContext.getSharedPreferences("gameInfo", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE
                        : Context.MODE_MULTI_PROCESS).edit().remove("currentGameProcess").commit();

            Intent intent = null;
            // An empty path, or one whose file no longer exists, takes the else branch and reports
            // pkg "none_0".
            if (currentGamePath != null && currentGamePath.length() > 0 && new File(currentGamePath).exists()) { //崩溃事件发生在游戏中
                SharedPreferences.Editor editor = mContext.getSharedPreferences("platform_apps", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE
                        : Context.MODE_MULTI_PROCESS).edit();
                PackageManager pm = mContext.getPackageManager();
                PackageInfo pi = null;
                try {
                    // Failures here are only logged; pi stays null, apkInfo stays null and pkgName
                    // stays empty.
                    pi = pm.getPackageArchiveInfo(
                            currentGamePath,
                            PackageManager.GET_ACTIVITIES);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String apkInfo = null;
                String pkgName = "";
                if (pi != null) {
                    ApplicationInfo appInfo = pi.applicationInfo;
                    if (Build.VERSION.SDK_INT >= 8 && appInfo != null) {
                        appInfo.sourceDir = currentGamePath;
                        appInfo.publicSourceDir = currentGamePath;
                    }
                    if (appInfo != null) {
                        // apkInfo has the form package/versionName, for example "a.b/2.1", and is
                        // used as a preference key in both files below.
                        apkInfo = appInfo.packageName + "/" + pi.versionName;
                    }
                    pkgName = appInfo.packageName;
                }
                Log.e("CrashHandler", "uncaughtException(): apkInfo = "+apkInfo);
                if(apkInfo != null){
                    editor.putInt(apkInfo, 1);
                    editor.commit();
                }

                /*
                 * 记录应用奔溃次数.
                 */
                if(apkInfo != null) {
                    int curAppCrashCount = platformApps.getInt(apkInfo, 0);
                    // Per-app crash counter, stored in the same file as crash_count and
                    // crashed_main_ver.
                    platformApps.edit().putInt(apkInfo, curAppCrashCount + 1).commit();
                }

                // No package is set on this broadcast, unlike notifyStatus below, which is limited
                // to this app's own package.
                Intent platformappstate = new Intent(
                        mContext.getPackageName() + ".action.appstate");
                platformappstate.putExtra("apk", currentGamePath);
                platformappstate.putExtra("state", 2);
                platformappstate.putExtra("error", 1);
                mContext.sendBroadcast(platformappstate);

                //通知崩溃的数据报告
                Intent notifyStatus = new Intent(mContext.getPackageName()+".action.notifystatus");
                notifyStatus.putExtra("appInfo", apkInfo != null?apkInfo:pkgName);
                notifyStatus.putExtra("state", 1);
                notifyStatus.setPackage(mContext.getPackageName());
                mContext.sendBroadcast(notifyStatus);

                intent = new Intent(mContext.getPackageName() + ".action.appcrash");
                intent.setComponent(new ComponentName(mContext.getPackageName(), CrashReportProcessService.class.getName()));
                // Slashes are replaced so the name has no path separator: "a.b/2.1" becomes
                // "a.b_2.1". Without apkInfo, the bare package name is used, which may be empty.
                intent.putExtra("pkg", apkInfo != null?apkInfo.replaceAll("/","_"):pkgName);
                // The Throwable goes into the intent as a Serializable extra.
                intent.putExtra("exception", ex);
            }else{
                intent = new Intent(mContext.getPackageName() + ".action.appcrash");
                intent.setComponent(new ComponentName(mContext.getPackageName(), CrashReportProcessService.class.getName()));
                intent.putExtra("pkg", "none_" + "0");
                intent.putExtra("exception", ex);
            }
            // The explicit component makes sure the crash report goes to this app's own service
            // before the process is killed below.
            mContext.startService(intent);
            // The saved default handler is called only if this handling fails. The process is killed on both paths, and
            // System.exit is added only when no default handler existed.
            if (mDefaultHandler != null) {
                SwipeHelper.prepareExit();
                android.os.Process.killProcess(android.os.Process.myPid());
            } else {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }

        } catch (Exception e) {
            Log.d("CrashHandler", "e=" + e);
            if (mDefaultHandler != null) {
                // Only reached when the reporting above throws; the crash is then handled as if
                // this handler had not been installed.
                mDefaultHandler.uncaughtException(thread, ex);
            } else {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        }
        ex.printStackTrace();
    }
}
