package com.galtenor.appmanager.util;

import android.content.Context;
import android.util.Log;

import java.io.File;

/**
 * Saves the app's log to a file while switched on (the hidden About gesture): start() runs
 * "logcat -f" into files/logs/app_log.txt, stop() ends that process. {@link #enabled} tells
 * whether logging is currently on.
 */
public class LogController {

    public static boolean enabled = false;

    private static LogController instance;

    private File logFile;
    private Process process;

    private LogController() {
    }

    public static synchronized LogController getInstance(Context context) {
        if (instance == null) {
            instance = new LogController();
            instance.init(context);
        }
        return instance;
    }

    public void init(Context context) {
        File dir = new File(context.getFilesDir(), "logs");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        logFile = new File(dir, "app_log.txt");
    }

    public synchronized void start() {
        if (process != null) {
            enabled = true;
            return;
        }
        try {
            process = Runtime.getRuntime().exec(new String[]{
                    "logcat", "-v", "time", "-f", logFile.getAbsolutePath()});
            enabled = true;
        } catch (Exception e) {
            Log.e("LogController", "start: " + e.getMessage());
            process = null;
            enabled = false;
        }
    }

    public synchronized void stop() {
        if (process != null) {
            process.destroy();
            process = null;
        }
        enabled = false;
    }
}
