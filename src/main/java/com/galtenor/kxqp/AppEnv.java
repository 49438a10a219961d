package com.galtenor.kxqp;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import com.galtenor.kxqp.swipe.GlobalConfig;
import com.github.obnotix.CrashHandler;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * The application: runs first in every process of the app. It hands the process-wide holders
 * their context before any activity or service reads them (GlobalConfig / GlobalConfigStore,
 * VersionManager, PlatSdk's process setup, the crash handler) and remembers which process this is, since the app
 * runs components in several processes (":olle", ":smtcnt", ":stat").
 */
public class AppEnv extends Application {
    private static String processName;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        GlobalConfig.setApplication(this);
        GlobalConfig.setContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        processName = readProcessName(this);
        GlobalConfig.setApplication(this);
        GlobalConfig.setContext(getApplicationContext());
        VersionManager.getInstance().prepare(this);
        PlatSdk.getInstance().initProcess(this);
        CrashHandler.getInstance().install(this);
    }

    /**
     * Name of the current process, e.g. "com.galtenor.kxqp" or "com.galtenor.kxqp:olle"; null
     * when it cannot be read.
     */
    public static String getProcessName() {
        if (processName == null) {
            processName = readProcessName(null);
        }
        return processName;
    }

    /**
     * One line for logs: process name and pid.
     */
    public static String getInfo() {
        return "process=" + getProcessName() + ", pid=" + Process.myPid();
    }

    private static String readProcessName(Application app) {
        if (app != null && Build.VERSION.SDK_INT >= 28) {
            String name = Application.getProcessName();
            if (name != null && name.length() > 0) {
                return name;
            }
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + Process.myPid() + "/cmdline"));
            String line = reader.readLine();
            if (line != null) {
                line = line.trim();
                int end = line.indexOf('\0');
                if (end >= 0) {
                    line = line.substring(0, end);
                }
                if (line.length() > 0) {
                    return line;
                }
            }
        } catch (Exception e) {
            // not readable here: leave it unknown
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
        return app != null ? app.getPackageName() : null;
    }
}
