package com.galtenor.kxqp.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.galtenor.kxqp.res.AppResources;
import com.galtenor.kxqp.ui.CustomNoticeDialogUtil;
import com.galtenor.kxqp.yingyongbao.ui.view.DownProgress;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

public class DownProgressDialogUtil {

    private Dialog progressDialog;
    private DownProgress progressView;
    private TextView progressText;
    private Dialog errorDialog;
    /**
     * Last progress above zero seen by setDialogProgress; the stall check compares it with the
     * percent its task captured and ignores 0 and 100.
     */
    private int lastPercent;
    /**
     * Total size in bytes as a decimal string. setDialogProgress parses it with Float.parseFloat,
     * so it must hold a number before the first progress call; null or text throws there.
     */
    private String fileSize;
    private String apkUrl;
    private String downloadUrl;
    private static final String TAG = "DownProgressDialogUtil";
    /**
     * Latest percent passed to setDialogProgress; scheduleTimeout sets it back to 0, and its
     * 15-second check reads a value still at 0 as a download that never started.
     */
    private int currentProgress;
    /** Flags the engine/companion download screens set as they go (no reader in this build). */
    public static boolean safeAppConfirmed;
    public static boolean fromCustomizedApk;
    public static boolean pendingUpdate;
    public static boolean downloadStarted;
    public static boolean isDownloadActive;

    /**
     * Clears downloading so a retry can start the service again, builds the error dialog once per
     * instance and reuses it, and removes the pending watchdog so it cannot fire behind the
     * dialog.
     */
    public void showNetworkErrorDialog(final Context context) {
        downloading = false;
        String title = "";
        String msg = context.getString(AppResources.StringRes.network_bad);
        String left = context.getString(AppResources.StringRes.exit_dialog_no);
        String right = context.getString(AppResources.StringRes.retry_download);
        if (errorDialog == null) {
            // The listener keeps the context of the first call, so later calls reuse this dialog
            // and retry with that first context and whatever downloadUrl holds at the time of the
            // click.
            errorDialog = CustomNoticeDialogUtil.createNoticeDialog(context, title, true, true, msg, false, left, right, new CustomNoticeDialogUtil.ClickListener() {
                @Override
                public void onLeftClick(Dialog dialog) {
                    if (dialog != null) {
                        dialog.dismiss();
                        if (doneListener != null) {
                            // Giving up is reported through the same callback as a finished
                            // download.
                            doneListener.onDone();
                        }
                    }
                }

                @Override
                public void onRightClick(Dialog dialog) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // A retry runs the whole path again with a new progress dialog, including the
                    // check for a file already saved.
                    toDownload(context, downloadUrl);
                }
            }, false, null);
        }
        if (errorDialog != null && !errorDialog.isShowing()) {
            errorDialog.setCanceledOnTouchOutside(false);
            errorDialog.show();
            if (timeoutTask != null) {
                handler.removeCallbacks(timeoutTask);
            }
        }
    }

    /**
     * Builds "done/total" text from fileSize. For example, fileSize "10485760" at 25 gives 2621440
     * bytes done, shown as "2.5MB/10.0MB"; below 1024 bytes the done part is shown in whole bytes,
     * and below 1 MiB in whole KB.
     */
    public void setDialogProgress(final Context context, int progressPercent) {
        Log.d(TAG, "setDialogProgress--progressPercent=" + progressPercent);
        String size = getFileSize();
        float num = Float.parseFloat(size);
        Log.d(TAG, "size=" + size);
        float rate = (num * progressPercent) / 100;
        String total;
        String curRate;
        total = String.format("%.1f", num / (1024 * 1024));
        total += "MB";
        if (rate < 1024) {
            curRate = String.format("%.0f", rate);
            curRate = curRate + "B";

        } else if (rate >= 1024 && rate < 1024 * 1024) {
            curRate = String.format("%.0f", rate / 1024);
            curRate = curRate + "KB";

        } else {
            curRate = String.format("%.1f", rate / (1024 * 1024));
            curRate = curRate + "MB";
        }

        progressView.setProgress(100, progressPercent);
        currentProgress = progressPercent;
        // Only progress above zero re-arms the stall watchdog: each call removes the previous task
        // and posts a new one, so it fires only after 6 s with no further progress.
        if (progressPercent > 0) {
            if (timeoutTask != null) {
                handler.removeCallbacks(timeoutTask);
            }
            // progressPercent is captured per task and lastPercent is updated just after posting,
            // so the two still match when no newer call came; 100 is excluded so a finished
            // download never becomes an error.
            timeoutTask = new Runnable() {
                @Override
                public void run() {
                    //两次进度一样，说明，无法下载
                    if (lastPercent > 0 && lastPercent != 100) {
                        if (progressPercent == lastPercent) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                                showNetworkErrorDialog(context);
                            }
                        }
                    }
                }
            };
            Log.d(TAG, "setDialogProgress: postDelay 6000");
            handler.postDelayed(timeoutTask, 6000);
            lastPercent = progressPercent;
        }
        progressText.setText(curRate + "/" + total);
        // Completion is handled only while the dialog is showing, so a second 100 after the
        // dismissal does not call onDone again.
        if (progressPercent >= 100) {
            //已经下载完了
            if (progressDialog != null && progressDialog.isShowing()) {
                if (doneListener != null) {
                    doneListener.onDone();
                }
                if (timeoutTask != null) {
                    handler.removeCallbacks(timeoutTask);
                }
                progressDialog.dismiss();
            }
        }
    }

    /**
     * An empty url is reported through the callback. A context that is not a live Activity stops
     * the call before anything is started or shown. downloadUrl keeps the address for the retry
     * button.
     */
    public void toDownload(final Context context, String url) {
        Log.d(TAG, "toDownload: " + url);
        // Without an address nothing can be fetched: the caller's callback hears of the failure.
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }
        makeDialog(context);
        if (context == null || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        setApkUrl(url);
        downloadUrl = url;
        // True means a readable archive was already there and a progress broadcast of 100 went
        // out, so no dialog is shown. False covers a newly started download, one already running,
        // and a check that threw.
        final boolean alreadyDownloaded = checkAndDownload(context, url);
        if (!alreadyDownloaded) {
            progressDialog.setCancelable(false);
            progressDialog.show();
            // checkAndDownload's listener already armed this watchdog; arming it again here
            // restarts the 15 s count once the dialog is up.
            scheduleTimeout(context);
        }
    }

    /**
     * The one pending watchdog, shared by the start and stall checks; every re-arm removes the
     * previous task first, so at most one is posted.
     */
    private Runnable timeoutTask;
    /**
     * Made with the no-argument constructor, it posts to the looper of the thread that creates
     * this object, which must have one; both watchdogs run there.
     */
    Handler handler = new Handler();
    /**
     * Set by checkAndDownload; checkApkOrDownload calls it on each outcome it returns from.
     */
    public OnFinishListener listener;
    /**
     * True from startDownloadService until the error dialog or a found file clears it; while set,
     * checkApkOrDownload shows a toast instead of starting a second download.
     */
    private boolean downloading;

    private boolean checkAndDownload(Context context, String url) {
        try {
            listener = new OnFinishListener() {
                @Override
                public void finish() {
                    Log.d(TAG, "finish: ");
                    scheduleTimeout(context);
                }
            };
            return checkApkOrDownload(false, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * If no progress above zero arrives within 15 s, the dialog is dismissed and the error dialog
     * shown; progress above zero replaces this task with the 6-second stall watchdog.
     */
    private void scheduleTimeout(final Context context) {
        if (timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
        }
        // Only progress reported after this point counts toward the start check.
        currentProgress = 0;
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "run: currentProcess = " + currentProgress);
                if (currentProgress == 0) {
                    //进度一次都没有刷新过，说明无法下载
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        showNetworkErrorDialog(context);
                    }
                }
            }
        };
        handler.postDelayed(timeoutTask, 15000);
    }

    private void makeDialog(Context context) {
        progressDialog = new Dialog(context, AppResources.StyleRes.pop_custom_dialog_theme);
        View pdView = LayoutInflater.from(context).inflate(AppResources.LayoutRes.apk_download_dialog, null);
        progressDialog.setContentView(pdView);
        progressView = (DownProgress) pdView.findViewById(AppResources.IdRes.downPrg);
        progressView.init();
        progressView.setBgBlueDrawable(context);
        progressText = (TextView) pdView.findViewById(AppResources.IdRes.down_text);

    }


    private boolean checkApkExists(String url, Context context) {
        // The file name is everything after the last "/", so a URL with no "/" uses the whole
        // string; a long name is cut the same way startDownloadService saves it.
        String apkName = url.substring(url.lastIndexOf("/") + 1);
        // For example, a 60-character name is kept as its first 51 characters.
        if (apkName != null && apkName.length() > 50) {
            apkName = apkName.substring(0, 51);
        }
        String apkFile = getApkDir(context) + File.separator + apkName;

        File file = new File(apkFile);

        Log.v(TAG, apkFile);
        if (file.exists()) {
            // Opening the file as a zip rejects a partial or damaged one, which is then treated as
            // absent and downloaded again.
            try {
                ZipFile localZipFile = new ZipFile(apkFile);
                localZipFile.close();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            downloading = false;
            // Announces the file as a complete download, using the same action and extras that the
            // download service sends for its progress.
            Intent intentInit = new Intent(context.getPackageName() + ".download.progress");
            intentInit.putExtra("progress", 100);
            intentInit.putExtra("urlpath", apkUrl);
            intentInit.putExtra("filename", apkName);
            Log.e(TAG, "sendBroadcast(intent)--url=" + apkUrl + ",  filename=" + apkName);
            context.sendBroadcast(intentInit);
            return true;
        } else {
            return false;
        }
    }

    public String getApkUrl() {
        return apkUrl;
    }


    /**
     * Whatever isCloake is, a missing file starts the download service; true is returned only when
     * the file already exists.
     */
    public boolean checkApkOrDownload(boolean isCloake, Context context) {
        if (checkApkExists(getApkUrl(), context)) {
            Log.v(TAG, "apkIsExits");
            if (listener != null) {
                listener.finish();
            }
            return true;
        }
        if (downloading) {
            Toast.makeText(context, AppResources.StringRes.downloading, Toast.LENGTH_SHORT).show();
            Log.v(TAG, "apkIsExits");
            if (listener != null) {
                listener.finish();
            }
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (!isCloake) {
            startDownloadService(getApkUrl(), context);
            if (listener != null) {
                listener.finish();
            }
            return false;
        } else {
            Log.d(TAG, "showDownDialog: isWifi");
            startDownloadService(getApkUrl(), context);
            if (listener != null) {
                listener.finish();
            }
            return false;
        }
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    /**
     * Returns the apk folder with no trailing separator: <external storage>/Download/apk when
     * external storage is mounted, otherwise files/apk. The folder is created if it does not
     * exist.
     */
    public static String getApkDir(Context context) {
        String realPath;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            realPath = Environment.getExternalStorageDirectory().getPath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/";
        } else {
            // files/ (not the bare data dir): the FileProvider's paths cover it, so the installer can be given the apk.
            realPath = context.getFilesDir().getPath() + "/";
        }
        String dest = realPath + "apk";
        Log.v("path", "path:" + dest);
        File file = new File(dest);
        if (!file.exists()) {
            file.mkdirs();
        }
        return dest;
    }

    /**
     * Marks the download as running and asks the own-package handler of ".action.dcomp" to fetch
     * url into getApkDir under the shortened name. The name must match the one checkApkExists
     * builds, so a finished file is found next time.
     */
    public void startDownloadService(String url, Context context) {
        downloading = true;
        Intent downIntent = new Intent(context.getPackageName() + ".action.dcomp");
        String apkName = url.substring(url.lastIndexOf("/") + 1);
        if (apkName != null && apkName.length() > 50) {
            apkName = apkName.substring(0, 51);
        }
        Log.d(TAG, "apkName = " + apkName);
        downIntent.putExtra("filename", apkName);
        downIntent.putExtra("isShowUpatePrompt", false);
        downIntent.putExtra("filepath", getApkDir(context));
        downIntent.putExtra("urlpath", url);
        downIntent.putExtra("type", "apk");
        // Newer Android rejects implicit intents in startService, so setPackage keeps this one
        // inside the app.
        downIntent.setPackage(context.getPackageName());
        context.startService(downIntent);
        Toast.makeText(context, AppResources.StringRes.downloading, Toast.LENGTH_LONG).show();
    }

    public int getProgress() {
        return currentProgress;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    OnDoneListener doneListener = null;

    public void setDoneListener(OnDoneListener doneListener) {
        this.doneListener = doneListener;
    }

    /**
     * Starts the system installer for apkFile and then sends an install-request broadcast. Any
     * exception, including one from the FileProvider or a missing installer, makes the method
     * return false.
     */
    public boolean installApk(Context mContext, String apkFile) {
        Log.d(TAG, "installApk: " + apkFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // 执行动作

        File file = new File(apkFile);
        // 执行的数据类型
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", file);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri,
                "application/vnd.android.package-archive");
        try {
            mContext.startActivity(intent);
            Intent ittent = new Intent(mContext.getPackageName() + ".iconPackage.requestInstall");
            // The extra is the path with its last four characters dropped, for example
            // ".../apk/game.apk" becomes ".../apk/game".
            ittent.putExtra("packageName", apkFile.substring(0, apkFile.length() - 4));
            mContext.sendBroadcast(ittent);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    private Callback callback;

    /** Told when a download could not start. */
    public interface Callback {
        void onResult(boolean success);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Called when the user declines the retry, or when progress reaches 100 while the dialog is
     * showing.
     */
    public interface OnDoneListener {
        public void onDone();
    }


    /**
     * checkAndDownload's implementation re-arms the start watchdog each time checkApkOrDownload
     * finishes.
     */
    public interface OnFinishListener {
        public void finish();
    }

}
