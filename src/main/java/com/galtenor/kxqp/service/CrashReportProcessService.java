package com.galtenor.kxqp.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.appmanager.util.CommonData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Receives the crash reports of CrashHandler. CrashHandler starts it with the action
 * "&lt;pkg&gt;.action.appcrash", the extra "pkg" (the crashed game as "package_version", or
 * "none_0" when the crash was not in a game) and the extra "exception" (the Throwable), and then
 * kills its own process, so this service must run in a process of its own.
 *
 * Each report (time, pkg, this app's version, device, stack trace) is first written to
 * files/crash_reports/, then every report waiting there is posted to CommonData.CRASH_REPORT_URL;
 * a report is deleted only once the server has taken it, so one that failed to go is sent with the
 * next crash.
 */
public class CrashReportProcessService extends Service {
    private static final String TAG = "CrashReportProcessService";
    private static final String REPORT_DIR = "crash_reports";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (!TextUtils.equals(action, getPackageName() + ".action.appcrash")) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    saveReport(intent);
                    uploadReports();
                } catch (Exception e) {
                    Log.e(TAG, "crash report: " + e);
                }
                stopSelf(startId);
            }
        }, "crash_report").start();
        return START_NOT_STICKY;
    }

    private File reportDir() {
        File dir = new File(getFilesDir(), REPORT_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private void saveReport(Intent intent) throws Exception {
        String pkg = intent.getStringExtra("pkg");
        if (TextUtils.isEmpty(pkg)) {
            pkg = "none_0";
        }
        String stack;
        try {
            Throwable ex = (Throwable) intent.getSerializableExtra("exception");
            if (ex != null) {
                StringWriter writer = new StringWriter();
                ex.printStackTrace(new PrintWriter(writer));
                stack = writer.toString();
            } else {
                stack = "no exception";
            }
        } catch (Exception e) {
            // The exception's class may exist only in the crashed game, so it cannot be read here.
            stack = "exception not readable: " + e;
        }
        long now = System.currentTimeMillis();
        String versionName = "";
        int versionCode = 0;
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
        } catch (Exception e) {
            Log.e(TAG, "own version: " + e);
        }
        StringBuilder report = new StringBuilder();
        report.append("time=").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(now))).append('\n');
        report.append("pkg=").append(pkg).append('\n');
        report.append("app=").append(getPackageName()).append('/').append(versionName).append('/').append(versionCode).append('\n');
        report.append("device=").append(Build.MANUFACTURER).append(' ').append(Build.MODEL).append('\n');
        report.append("android=").append(Build.VERSION.RELEASE).append('/').append(Build.VERSION.SDK_INT).append('\n');
        report.append('\n').append(stack);

        // For example "com.x.y_1.2_1700000000000.txt"; the pkg part is read back for the upload.
        File file = new File(reportDir(), pkg.replace(File.separatorChar, '_') + "_" + now + ".txt");
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(report.toString().getBytes("UTF-8"));
            out.flush();
        } finally {
            out.close();
        }
        Log.d(TAG, "saveReport: " + file);
    }

    private void uploadReports() {
        File[] files = reportDir().listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (!name.endsWith(".txt")) {
                continue;
            }
            String pkg = name.substring(0, Math.max(0, name.lastIndexOf('_')));
            try {
                if (post(pkg, readFile(file))) {
                    file.delete();
                }
            } catch (Exception e) {
                // Kept for the next crash; the remaining ones are not tried now.
                Log.e(TAG, "upload " + name + ": " + e);
                return;
            }
        }
    }

    private boolean post(String pkg, byte[] body) throws Exception {
        URL url = new URL(CommonData.CRASH_REPORT_URL + "?pkg=" + URLEncoder.encode(pkg, "UTF-8"));
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body);
                out.flush();
            } finally {
                out.close();
            }
            int code = conn.getResponseCode();
            Log.d(TAG, "post " + pkg + ": " + code);
            return code >= 200 && code < 300;
        } finally {
            conn.disconnect();
        }
    }

    private static byte[] readFile(File file) throws Exception {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
