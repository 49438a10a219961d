/*
 * Launches a package inside a sandbox space. It first sorts the package into a numeric result code
 * on a background thread, then on the main thread downloads it, copies an APK into place, or
 * starts it directly. handleAppInstall saves its arguments in static fields so that
 * checkHandleSelfAfterRequestPermission can replay the same request later. A single shared install
 * dialog shows progress: showInstallDialog creates, shows, updates or closes it, and a main-looper
 * Handler fills the gaps with fake one-per-second progress ticks. sDownloading records which
 * Context started each download so that repeat taps are dropped, and all of this state lives in
 * static fields shared by every caller.
 */
package com.galtenor.appmanager.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.RemoteDataLoader;
import com.galtenor.kxqp.ShortCutActivity;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.AppHelper;
import com.galtenor.kxqp.bean.AppRecord;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.R;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.ui.view.InstallDialog;
import com.galtenor.kxqp.util.info.PhoneInfo;
import com.galtenor.kxqp.yingyongbao.ui.view.DownProgress;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class AppInstallUtil {
    private static final String INNER_TAG = "InnerHandleUtil";
    /**
     * Simulated progress value. progressHandler raises it by one per tick and caps it at 100. It
     * goes back to 0 when a dialog is newly shown or when a tick finds no visible dialog.
     */
    private static int sProcess = 0;
    /**
     * The one install dialog shared by all callers. Null means no dialog exists. It is cleared by
     * its dismiss listener, on real completion, or when it is replaced for a different kind of
     * owner.
     */
    private static Dialog sDialog = null;
    /**
     * Progress bar inside sDialog's layout. It is not cleared together with sDialog, so
     * progressHandler checks that sDialog is showing before writing to it.
     */
    private static DownProgress sDpb = null;
    /**
     * Maps a package name to the Context that started its download. downloadAndInstall adds the
     * entry and removes it on success or failure. Only a repeat request from the same Context
     * instance is dropped, so a different Context can still start the same package.
     */
    private static Map<String, Context> sDownloading = new HashMap<>();

    /**
     * @param context 上下文
     * @param process 当前进度
     * @param pkgName 进度对应的包名
     * @return 弹框实例
     */
    public static Dialog showInstallDialog(Context context, int process, String pkgName) {
        LogUtil.log(INNER_TAG,"showDialogForInstallApp: progress = " +
                process + ", " + sPkgName + ", " + pkgName + ", " + context);
        // A completion report (100) counts only for the package the dialog was shown for. For
        // example, if sPkgName is "a" and pkgName is "b", or if no dialog was ever shown, the call
        // returns null without touching the dialog. This keeps a finished install from closing
        // another package's dialog.
        if (process == 100 && (sPkgName == null || !TextUtils.equals(sPkgName, pkgName))) {
            LogUtil.log(INNER_TAG,"showDialogForInstallApp: return null, " + sPkgName + ", " + pkgName);
            return null;
        }
        // Work happens only for a non-null context that is either not an Activity or an Activity
        // that is not finishing. Anything else is logged and falls through to return null.
        if (context != null && (!(context instanceof Activity) || !((Activity) context).isFinishing())) {
            LogUtil.log(INNER_TAG,"showDialogForInstallApp: sDialog Status = "
                    + ((sDialog != null) ? sDialog.isShowing() : null));
            // A visible dialog is replaced only when ownership switches between a ShortCutActivity
            // and any other context. Two callers of the same kind keep the existing dialog and go
            // on to the update branch below.
            if (sDialog != null && sDialog.isShowing()) {
                boolean dismissNotFromShortCut = false;
                boolean finishShortCut = false;
                // The dialog belongs to a normal context, but the request now comes from a
                // ShortCutActivity, so the old dialog is closed and rebuilt for the shortcut.
                if (!(sDialogContext instanceof ShortCutActivity) && context instanceof ShortCutActivity) {
                    dismissNotFromShortCut = true;
                }
                // The reverse case: the dialog belongs to a shortcut Activity and a normal context
                // now asks for it. The shortcut Activity is also finished below.
                if (sDialogContext instanceof ShortCutActivity && !(context instanceof ShortCutActivity)) {
                    finishShortCut = true;
                }

                if (dismissNotFromShortCut || finishShortCut) {
                    LogUtil.log(INNER_TAG, "showDialogForInstallApp: dismiss Dialog " + dismissNotFromShortCut
                            + ", " + finishShortCut);
                    try {
                        // The listener is detached first so that onDismiss does not run. The same
                        // cleanup is done by hand here, and sDialogContext is overwritten just
                        // below because sDialog is then null.
                        sDialog.setOnDismissListener(null);
                        sDialog.dismiss();
                    } catch (Exception e) {
                        Log.e(INNER_TAG, "showDialogForInstallApp: has exception = " + e.getMessage());
                    }
                    sDialog = null;
                    progressHandler.removeMessages(100);
                    if (finishShortCut) {
                        // The shortcut Activity that owned the old dialog has its install-handling
                        // flag cleared and is finished, unless it is already finishing.
                        if (sDialogContext != null && sDialogContext instanceof ShortCutActivity) {
                            ShortCutActivity activity = (ShortCutActivity) sDialogContext;
                            if (activity != null) {
                                if (!activity.isFinishing()) {
                                    ShortCutActivity.setInstallHandling(false);
                                    activity.finish();
                                    LogUtil.log(INNER_TAG, "showDialogForInstallApp: finish shortcutActivity");
                                }
                            } else {
                                if (sDialogContext != null && sDialogContext instanceof Activity) {
                                    ((Activity)sDialogContext).finish();
                                    LogUtil.log(INNER_TAG, "showDialogForInstallApp: " +
                                            "finish activity " + sDialogContext);
                                }
                            }
                        }
                    }
                }
            }
            // The owner is recorded only when a new dialog is about to be built. A later caller of
            // the same kind therefore never takes over an existing dialog.
            if (sDialog == null) {
                sDialogContext = context;
            }
            if (sDialog == null) {
                if (context == null) {
                    return null;
                }
                // The custom dialog theme and the inner-app install layout are inflated with the
                // caller's context, so the window belongs to that Activity.
                sDialog = new InstallDialog(context, R.style.pop_custom_dialog_theme);
                LayoutInflater inflater = LayoutInflater.from(context);
                View view = inflater.inflate(R.layout.ly_dialog_install_inner_app, null);
                sDialog.setContentView(view);
                sDpb = (DownProgress) view.findViewById(R.id.downPrg);
                sDpb.setBgBlueDrawable(context);
                String appName = AppHelper.getAppName(context, pkgName);
                TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
                // The text set in the layout serves as a format pattern, and the app name for
                // pkgName fills its placeholder.
                String textSource = String.valueOf(tvContent.getText());
                tvContent.setText(String.format(textSource, appName));

                Window window = sDialog.getWindow();
                window.setBackgroundDrawableResource(R.color.dialog_bg_color);
                WindowManager.LayoutParams params = window.getAttributes();
                // The width starts as MATCH_PARENT and DialogUtil then adjusts it. The height
                // wraps the content and the dialog is centred. It is not cancelable, so the back
                // key cannot close it during an install.
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                DialogUtil.adjustDialogWidth(context, params);
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                params.gravity = Gravity.CENTER;
                window.setAttributes(params);
                sDialog.setCancelable(false);
            }
            if (sDialog != null) {
                // A dialog that is not yet showing is shown only for an Activity context. Every
                // other case falls to the update branch, including a non-Activity context, where
                // the dialog is built but returned without being shown.
                if (!sDialog.isShowing() && (context instanceof Activity)) {
                    sDialog.show();
                    LogUtil.log(INNER_TAG,"showDialogForInstallApp: show dialog");
                    // The listener resets the shared dialog state and stops the ticks, so the next
                    // call builds a fresh dialog.
                    sDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            sDialog = null;
                            sDialogContext = null;
                            progressHandler.removeMessages(100);
                            LogUtil.log(INNER_TAG,"onDismiss: set dialog null");
                        }
                    });
                    // Showing starts the fake progress from 0, with the first tick one second
                    // later. sPkgName records which package may later complete this dialog with
                    // 100.
                    sProcess = 0;
                    sPkgName = pkgName;
                    progressHandler.removeMessages(100);
                    progressHandler.sendEmptyMessageDelayed(100, 1000);
                } else {
                    // Later calls write the caller's real progress into the same bar the fake
                    // ticks update. Whichever writes last sets the value shown.
                    if (sDpb != null) {
                        sDpb.updateProgress(100, process);
                    }
                    // Real progress of 100 closes the dialog and clears sPkgName. The dismiss only
                    // runs while its own Activity is live, but the fields are cleared either way.
                    if (process == 100) {
                        progressHandler.removeMessages(100);
                        LogUtil.log(INNER_TAG,"showDialogForInstallApp: dismiss " + context + ", "
                                + ((sDialog != null) ? sDialog.isShowing() : null));
                        // The dismiss check uses the owner's finishing state, not the caller's,
                        // because the dialog window belongs to the Activity it was built with.
                        if (sDialog != null && sDialog.isShowing() && sDialogContext != null
                                && sDialogContext instanceof Activity && !((Activity) sDialogContext).isFinishing()) {
                            sDialog.dismiss();
                        }
                        sPkgName = null;
                        sDialog = null;
                    }
                }
            }
            LogUtil.log(INNER_TAG,"showDialogForInstallApp: return " + sDialog);
            // Returns the dialog still in use, or null after completion has cleared it.
            return sDialog;
        } else {
            LogUtil.log(INNER_TAG,"showDialogForInstallApp: activity has finished");
        }
        return null;
    }

    /**
     * The handler runs on the main looper, so its ticks touch the progress view on the UI thread.
     * Message 100 is its only case.
     */
    private static Handler progressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtil.log(INNER_TAG,"handleMessage: msg.what = " + msg.what);
            switch (msg.what) {
                case 100:
                    // Each tick adds one. While the dialog is visible, a tick reschedules itself
                    // one second later, so the bar climbs about 1% per second. Ticks 1 to 100 show
                    // 1 to 100, and tick 101 clamps the value back to 100 and stops the chain.
                    sProcess++;
                    LogUtil.log(INNER_TAG,"handleMessage: sProcess = " + sProcess
                            + ", " + sDialog);
                    if (sDialog != null && sDialog.isShowing() && sDpb != null) {
                        if (sProcess > 100) {
                            sProcess = 100;
                            // The pending message is removed before another is queued, so at most
                            // one tick is ever pending.
                            progressHandler.removeMessages(100);
                        } else {
                            progressHandler.removeMessages(100);
                            progressHandler.sendEmptyMessageDelayed(100, 1000);
                        }
                        sDpb.updateProgress(100, sProcess);
                    } else {
                        // If the dialog is gone, the counter resets and no new tick is queued, so
                        // the chain ends on its own.
                        sProcess = 0;
                    }
                    break;
            }
        }
    };

    /**
     * Keeps overlapping install computations apart. The background runnable returns at once while
     * it is true, and sets and clears it around handleApp.
     */
    private static boolean sInstallApp = false;
    /**
     * The package the visible dialog was shown for. It is set when the dialog is shown and cleared
     * on real completion.
     */
    private static String sPkgName = null;

    /**
     * These fields save the arguments of the last handleAppInstall call for
     * checkHandleSelfAfterRequestPermission. sRequestId holds the userId argument and
     * sAppRequestId holds the requestId argument.
     */
    private static int sRequestId = -1;
    private static int sAppRequestId;
    private static String sRequestPkg = null;
    private static ResultCallback sResultCallback = null;
    private static InstallDoneListener sInstallDoneListener = null;

    /**
     * The context the current sDialog was built with. showInstallDialog compares its type with the
     * caller's to decide whether to replace the dialog.
     */
    private static Context sDialogContext = null;

    /**
     * Chooses the APK path for a result code, copies the APK there when the code calls for it,
     * builds the sandbox cache from that path and updates the config. The default is AppHelper's
     * path, which is replaced by the sandbox's sourceDir when that file exists. Codes 1 and 2 copy
     * the SD APK to the data path, code 3 copies through copyPackageApk, and code 5 uses the data
     * path without copying.
     */
    private static String handleApp(Context context, String pkg, int handleResult, int userId) {
        LogUtil.log(INNER_TAG,"handleApp: " + pkg + ", " + handleResult + ", " + userId);
        String destPath = AppHelper.getApkPath(context, pkg);
        ApplicationInfo info64 = com.galtenor.kxqp.sandbox.VirtualAppManager.getInstance()
                .getApplicationInfo(userId, pkg, 0);
        LogUtil.log(INNER_TAG,"handleApp: applicationInfo = " + info64);
        if (info64 != null && !TextUtils.isEmpty(info64.sourceDir) && new File(info64.sourceDir).exists()) {
            destPath = info64.sourceDir;
        }
        if (handleResult == 2 || handleResult == 1) {
            destPath = ActionManager.getDataApkPath(context, pkg);
            String sourcePath = ActionManager.getSdApkPath(context, pkg);
            ApkCopier.copyApk(context, sourcePath, destPath, true);
        } else if (handleResult == 3) {
            destPath = ActionManager.getDataApkPath(context, pkg);
            ApkCopier.copyPackageApk(context, pkg, true);
        } else if (handleResult == 5) {
            destPath = ActionManager.getDataApkPath(context, pkg);
        }

        File apkFile = new File(destPath);
        LogUtil.log(INNER_TAG,"run: apkPath exits = " + apkFile.exists() + ", " + destPath);
        // The 64-bit flag depends only on whether the path string contains the host package name.
        // For example, a data path under the host app's own directory gives true, and a sandbox
        // sourceDir elsewhere gives false.
        boolean needBit64 = destPath.contains(context.getPackageName());
        LogUtil.log(INNER_TAG,"handleApp: makeAppCacheNew " + destPath + ", " + userId + ", " + needBit64);
        // The boolean returned by the cache build is passed on as is64Bit, so the config is
        // updated only when that build reports 64-bit.
        updateConfigFile(context, userId, pkg, destPath,
                PlatSdk.getInstance().makeAppCacheInSpace(context, destPath, needBit64, userId));
        return destPath;
    }

    public static void handleAppInstall(Context context, String pkgName, int userId,
                                        ResultCallback callback, InstallDoneListener l) {
        // Uses -1 as the request id when the caller has none.
        handleAppInstall(context, pkgName, userId, callback, -1, l);
    }

    /**
     * <p>Description: 检查应用状态，按需下载、安装或启动应用</p>
     */
    public static void handleAppInstall(Context context, String pkgName, int userId,
                                        ResultCallback callback, int requestId, InstallDoneListener l) {
        LogUtil.log(INNER_TAG,"checkHandleSelf: " + pkgName + ", " + userId + ", " +
                Thread.currentThread().getName());
        // The arguments are saved before any work so that a permission round trip can replay
        // exactly this request.
        sRequestPkg = pkgName;
        sRequestId = userId;
        sResultCallback = callback;
        sAppRequestId = requestId;
        sInstallDoneListener = l;

        // Shortcut callers get the install-handling flag set here. Several of the paths below,
        // which end the shortcut flow, clear it again.
        if (context instanceof ShortCutActivity) {
            ShortCutActivity.setInstallHandling(true);
        }

        InstallPrepHelper.prepare(context);
        BannerDataInit.setEnabled(false);

        // checkNeedReInstall posts every result through runOnUiThread, so this callback always
        // runs on the main thread.
        checkNeedReInstallAsync(context, pkgName, userId, new ReinstallCheckCallback() {
            @Override
            public void onReinstallCheck(int result) {
                LogUtil.log(INNER_TAG,"checkHandleSelf handleResult: " + result);

                // A live ShortCutActivity goes further only when the package can start in place (6
                // or 7). For any other code, a data callback gets 1002 with no package, and the
                // method returns without downloading or copying.
                if (context instanceof ShortCutActivity &&
                        !((ShortCutActivity) context).isFinishing() &&
                        result != 7 && result != 6) {
                    if (callback instanceof ResultWithDataCallback) {
                        ShortCutActivity.setInstallHandling(false);
                        ((ResultWithDataCallback) callback).onResultWithData(1002, null);
                    }
                    return;
                }

                if (result == 4) {
                    // A one-element array lets the nested runnables fill in the record later while
                    // still capturing an effectively final variable.
                    final AppRecord [] records = new AppRecord[1];
                    records[0] = ActionManager.getDownloadBean(context, pkgName);
                    LogUtil.log(INNER_TAG,"checkHandleSelf handleResult: armBean = " + records);
                    if (records[0] != null) {
                        records[0].setPackageName(pkgName);
                        records[0].setUid(userId);
                        // The runnable passed in reports 1001 once the download succeeds.
                        // apkInstallSuccess is only logged and does not change what is reported.
                        downloadAndInstall(records[0], context, userId, new Runnable() {
                            @Override
                            public void run() {
                                String pkg = ActionManager.getDataApkPath(context, pkgName);
                                boolean apkInstallSuccess = ApkInstallChecker.isApkInstalled(context, pkgName, pkg);
                                LogUtil.log(INNER_TAG,"checkHandleSelf: forDownload " + callback
                                        + ", apkInstallSuccess = " + apkInstallSuccess);
                                if (callback instanceof ResultWithDataCallback) {
                                    ((ResultWithDataCallback) callback).onResultWithData(1001, pkgName);
                                } else if (callback instanceof SimpleResultCallback) {
                                    callback.onResult(1001);
                                }
                            }
                        }, pkgName, l);
                    } else {
                        // With no local record, and no network, only a toast is shown. Otherwise
                        // the remote data is reloaded on a background thread and the lookup
                        // retried. A hit starts the download on the UI thread, and a second miss
                        // reports nothing.
                        if (!PhoneInfo.isNetworkConnected(context)) {
                            ToastUtil.show(context, context.getResources().getString(R.string.no_network_hint));
                        } else {
                            ThreadUtil.runInBackground(new Runnable() {
                                @Override
                                public void run() {
                                    RemoteDataLoader.load(context);
                                    records[0] = ActionManager.getDownloadBean(context, pkgName);
                                    if (records[0] == null) {
                                        return;
                                    }
                                    records[0].setPackageName(pkgName);
                                    records[0].setUid(userId);
                                    ThreadUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            downloadAndInstall(records[0], context, userId, new Runnable() {
                                                @Override
                                                public void run() {
                                                    String pkg = ActionManager.getDataApkPath(context, pkgName);
                                                    boolean apkInstallSuccess = ApkInstallChecker.isApkInstalled(context, pkgName, pkg);
                                                    LogUtil.log(INNER_TAG,"checkHandleSelf: forDownload " + callback
                                                            + ", apkInstallSuccess = " + apkInstallSuccess);
                                                    if (callback instanceof ResultWithDataCallback) {
                                                        ((ResultWithDataCallback) callback).onResultWithData(1001, pkgName);
                                                    } else if (callback instanceof SimpleResultCallback) {
                                                        callback.onResult(1001);
                                                    }
                                                }
                                            }, pkgName, l);
                                        }
                                    });
                                }
                            });
                        }
                    }
                    return;
                }

                // Codes 6 and 7 start the app from where it already is. Every other code left here
                // (1, 2, 3, 5, 8) first goes through handleApp to place and cache the APK.
                Runnable computation;
                if (result != 6 && result != 7) {
                    // The same package already downloading for this same Context means a repeat
                    // tap, so it is ignored.
                    if (sDownloading.containsKey(pkgName) && sDownloading.get(pkgName) == context) {
                        LogUtil.log(INNER_TAG, "handleResult: downloading " + pkgName);
                        return;
                    }
                    // Codes 6, 7 and 4 never reach this point, so this value is always true here.
                    // Data callbacks in this branch therefore get 1001 with the package name.
                    boolean needReinstallApp = needReInstallApp(result);
                    if (callback != null) {
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback instanceof ResultWithDataCallback) {
                                    String pkg = ActionManager.getDataApkPath(context, pkgName);
                                    boolean apkInstallSuccess = ApkInstallChecker.isApkInstalled(context, pkgName, pkg);
                                    LogUtil.log(INNER_TAG,"checkHandleSelf: apkInstallSuccess = "
                                            + apkInstallSuccess + ", needReInstallApp = " + needReinstallApp);

                                    ((ResultWithDataCallback) callback)
                                            .onResultWithData(needReinstallApp ? 1001 : 100,
                                                    needReinstallApp ? pkgName : null);
                                } else if (callback instanceof SimpleResultCallback) {
                                    // Simple callbacks get 1001 for every code here except 8.
                                    if (result != 8) {
                                        callback.onResult(1001);
                                    }
                                }
                            }
                        });
                    }

                    // Runs on a background thread. If another run is already active, this one
                    // returns at once. Otherwise handleApp places the APK, and then either the app
                    // starts in the space or the listener is notified on the UI thread instead.
                    computation = new Runnable() {
                        @Override
                        public void run() {

                            LogUtil.log(INNER_TAG, "checkHandleSelf: installApp = " + sInstallApp);
                            if (sInstallApp) {
                                return;
                            }
                            sInstallApp = true;
                            String apkPath = handleApp(context, pkgName, result, userId);
                            LogUtil.log(INNER_TAG, "checkHandleSelf: = " + apkPath);

                            if (l == null) {
                                PlatSdk.getInstance().startAppInSpace(context, apkPath, pkgName, userId);
                            } else {
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        l.onDone();
                                    }
                                });
                            }

                            sInstallApp = false;
                        }
                    };
                } else {
                    // This check runs on the main thread, since the surrounding callback was
                    // posted there.
                    boolean isRunning = PlatSdk.getInstance().isAppRunning(context, pkgName, userId);
                    LogUtil.log(INNER_TAG,"handleResult: running = " + isRunning
                            + ", " + callback + ", " + pkgName + ", " + userId + ", " +
                            requestId + ", " + l);
                    // With a listener, a callback is always notified. Without one, the callback is
                    // notified only when the app is not already running. Data callbacks get 100
                    // with no package, and simple callbacks get nothing.
                    if ((l == null && !isRunning && callback != null) || (l != null && callback != null)) {
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback instanceof ResultWithDataCallback) {
                                    ((ResultWithDataCallback) callback).onResultWithData(100, null);
                                } else if (callback instanceof SimpleResultCallback) {
                                }
                            }
                        });
                    }

                    computation = new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.log(INNER_TAG, "computation: handleApp " + pkgName + ", " + result +
                                    ", " + userId + ", " + l);
                            if (l == null) {
                                // Code 7 starts from AppHelper's APK path, and code 6 starts from
                                // the data APK path, which checkNeedReInstall found the sandbox
                                // already using.
                                PlatSdk.getInstance().startAppInSpace(context,
                                        result == 7 ? AppHelper.getApkPath(context, pkgName)
                                                : ActionManager.getDataApkPath(context, pkgName),
                                        pkgName, userId);
                            } else {
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        l.onDone();
                                    }
                                });
                            }
                        }
                    };
                }
                // Whichever branch ran, the chosen computation runs off the main thread, and its
                // results come back through UI posts.
                ThreadUtil.runInBackground(computation);
            }

        });
    }

    private static boolean needReInstallApp(int type) {
        LogUtil.log(INNER_TAG, "needReInstallApp: " + type);
        // Returns true for every code except 7. For example, 6 gives true and 7 gives false.
        return type != 7;
    }

    /**
     * <p>Description: 下载应用包，成功后更新配置并启动应用</p>
     */
    private static void downloadAndInstall(AppRecord appRecord, Context context,
                                           int requestId, Runnable runnable,
                                           String pkgName, InstallDoneListener install) {
        // Only the same Context instance counts as a double click. A request for the same package
        // from a different Context goes ahead and overwrites the map entry. The requestId
        // parameter receives the caller's userId.
        if (sDownloading.containsKey(pkgName) && sDownloading.get(pkgName) == context) {
            LogUtil.log(INNER_TAG, "forDownload: double click " + pkgName + ", " + requestId);
            return;
        }

        // The entry is added before the download starts, so taps made during the download are
        // caught by the check above.
        sDownloading.put(pkgName, context);
        ActionManager.getInstance().download(context, appRecord, false, false, new ActionManager.DownloadListener() {
            @Override
            public void onSuccess() {
                LogUtil.log(INNER_TAG, "forDownload onSuccess: ");
                // The caller's runnable is posted before the cache build starts, so its 1001
                // report may reach the caller before the APK is cached.
                ThreadUtil.runOnUiThread(runnable);
                ThreadUtil.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        String destPath = ActionManager.getDataApkPath(context, pkgName);
                        LogUtil.log(INNER_TAG, "forDownload makeAppCacheNew: " + destPath + ", " + requestId);

                        // The entry is freed on the background thread before the cache build, so a
                        // new request for the package is accepted from then on.
                        if (sDownloading.containsKey(pkgName)) {
                            sDownloading.remove(pkgName);
                        }

                        // A downloaded APK is always cached with the 64-bit flag set. The returned
                        // value decides whether updateConfigFile writes anything.
                        boolean bit64 = PlatSdk.getInstance().makeAppCacheInSpace(context, destPath, true,
                                requestId);
                        AppInstallUtil.updateConfigFile(context, requestId, pkgName, destPath, bit64);

                        // Without a listener the app starts straight away. With one, starting is
                        // left to the listener's onDone on the UI thread.
                        if (install == null) {
                            PlatSdk.getInstance().startAppInSpace(context, destPath, pkgName, requestId);
                        } else {
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    install.onDone();
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void onFailed(String info) {
                LogUtil.log(INNER_TAG, "forDownload onFailed: info = " + info + ", " + pkgName + ", " + requestId);
                // A failed download also frees the entry so that the package can be requested
                // again.
                if (sDownloading.containsKey(pkgName)) {
                    sDownloading.remove(pkgName);
                }

                // Only the "dialog_dismiss" failure from a shortcut caller clears its flag and
                // closes the shortcut. Other failures just free the map entry.
                if (TextUtils.equals(info, "dialog_dismiss") && context instanceof ShortCutActivity) {
                    ShortCutActivity activity = (ShortCutActivity) context;
                    ShortCutActivity.setInstallHandling(false);
                    activity.finish();
                }
            }
        });
    }

    public static void checkHandleSelfAfterRequestPermission(Context context) {
        LogUtil.log(INNER_TAG,"checkHandleSelfAfterRequestPermission: " + sRequestPkg
                + ", " + sRequestId);
        // Replays the saved request. If handleAppInstall never ran, this passes a null package,
        // user id -1, and null callback and listener.
        handleAppInstall(context, sRequestPkg, sRequestId, sResultCallback, sAppRequestId, sInstallDoneListener);
    }

    public static void updateConfigFile(Context context, int requestId, String pkgName,
                                        String destPath, boolean is64Bit) {
        // Looks the app up with -1 as the first argument, and with requestId, which callers pass
        // as the user id, as the second.
        GaltenorAppInfo appInfo = InitialData.getInstance(context).getAppInfo(-1, requestId, pkgName);
        LogUtil.log(INNER_TAG,"updateConfigFile: " + requestId + ", " + pkgName + ", "
                + destPath + ", " + is64Bit + ", " + appInfo);
        // The config is written only when the cache is 64-bit, an app info exists, and its stored
        // path differs from destPath. For example, if destPath equals appInfo.getPath(), nothing
        // is written. The write sets savepath to destPath and dstatus to "1" in this user's app
        // list file.
        if (is64Bit && appInfo != null && !TextUtils.equals(destPath, appInfo.getPath())) {
            VersionManager instance = VersionManager.getInstance();
            Map<String, String> data = new HashMap<>();
            data.put("savepath", destPath);
            data.put("dstatus", String.valueOf(1));
            instance.updateAppInfo("", pkgName, data, instance.getAppListFile(requestId));
            LogUtil.log(INNER_TAG, "updateConfigFile editAppListFileDetail : " + requestId + ", " + pkgName + ", " + destPath);
        }
    }

    /**
     * <p>Description: 在后台线程检查应用是否需要重新安装，结果回调到主线程</p>
     *
     * @param context 上下文
     * @param pkgName 应用包名
     */
    public static void checkNeedReInstallAsync(Context context, String pkgName, int requestId,
                                               ReinstallCheckCallback callback) {
        // A null context returns without ever calling the callback, so the caller hears nothing
        // back.
        if (context == null) {
            Log.e(INNER_TAG,"checkNeedReInstall: context is null");
            return;
        }

        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                checkNeedReInstall(context, pkgName, requestId, callback);
            }
        });
    }

    private static void checkNeedReInstall(Context context, String pkgName, int requestId,
                                           ReinstallCheckCallback callback) {
        // Produces one of codes 1 to 8 and posts it to the main thread. The order is: the
        // 32-bit-only check, then built-in packages, then outer apps.
        ApplicationInfo applicationInfo64 = com.galtenor.kxqp.sandbox.VirtualAppManager.getInstance()
                .getApplicationInfo(requestId, pkgName, 0);
        boolean checkIsOnlyArm32 = ActionManager.isOnlyArm32(context, pkgName,
                AppHelper.getApkPath(context, pkgName));
        LogUtil.log(INNER_TAG,"checkNeedReInstall: checkIsOnlyArm32 = " + checkIsOnlyArm32 + ", " + pkgName
            + ", " + (applicationInfo64 != null ? applicationInfo64.sourceDir : null));
        // For a 32-bit-only package there are two early answers. If there is no sandbox copy, or
        // its file is missing, the answer is 8. If the copy lies outside the host package's
        // directory, the answer is 7. Otherwise the normal checks below decide.
        if (checkIsOnlyArm32 && callback != null) {
            if (applicationInfo64 == null || !new File(applicationInfo64.sourceDir).exists()) {
                //沙盒内不存在已安装的包
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onReinstallCheck(8);
                    }
                });
                return;
            } else if (!applicationInfo64.sourceDir.contains(context.getPackageName())){
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onReinstallCheck(7);
                    }
                });
                return;
            }
        }

        // Built-in packages are those in the compat package list. Only these are ever copied or
        // downloaded.
        if (com.galtenor.kxqp.config.CompatPackages.INNER_APP_PACKAGES.contains(pkgName)) {
            //内置包情况
            LogUtil.log(INNER_TAG,"checkNeedReInstall: handle inner app");
            String sourcePath = ActionManager.getDataApkPath(context, pkgName);
            File dataApkFile = new File(sourcePath);
            String apkPath2 = ActionManager.getSdApkPath(context, pkgName);
            File sdApkFile = new File(apkPath2);

            // When the sandbox is not already using the data APK there are several outcomes. A
            // missing data APK with the SD copy present gives 1. Both missing gives 3 if
            // findNoArmApp succeeds, else 4 (download). A present data APK gives 2 when a newer SD
            // copy was installed, else 5. This work runs on one more background runnable.
            if (applicationInfo64 == null || !sourcePath.equals(applicationInfo64.sourceDir)) {
                ThreadUtil.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.log(INNER_TAG,"run: dataApkFile.exists() = " + dataApkFile.exists());
                        if (!dataApkFile.exists()) {
                            if (sdApkFile.exists()) {
                                if (callback != null) {
                                    ThreadUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onReinstallCheck(1);
                                        }
                                    });
                                }
                            } else {
                                boolean findNoArmAppGp = ActionManager.findNoArmApp(context, pkgName,
                                        AppHelper.getInstance().getAppConfig(pkgName));
                                if (callback != null) {
                                    ThreadUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onReinstallCheck(findNoArmAppGp ? 3 : 4);
                                        }
                                    });
                                }
                            }
                        } else {
                            if (copyNewerSdApk(sdApkFile, context, dataApkFile, pkgName, sourcePath, apkPath2, callback)) {
                                return;
                            }
                            if (callback != null) {
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onReinstallCheck(5);
                                    }
                                });
                            }
                        }
                    }
                });
            } else {
                // The sandbox already uses the data APK. The answer is 2 when a newer SD copy
                // replaced it, otherwise 6 (start as is). With a null callback nothing is checked
                // or posted.
                if (callback != null) {
                    LogUtil.log(INNER_TAG,"checkNeedReInstall: sdApkFile "  + sdApkFile.exists());
                    if (copyNewerSdApk(sdApkFile, context, dataApkFile, pkgName, sourcePath, apkPath2, callback)) {
                        return;
                    }
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onReinstallCheck(6);
                        }
                    });
                }
            }
        } else {
            //外部app情况,不下载
            LogUtil.log(INNER_TAG,"checkNeedReInstall: handle outer app");
            // Outer apps are never downloaded, and this decision runs on the main thread. A
            // sandbox copy inside the host directory gives 6 and one elsewhere gives 7. With no
            // sandbox copy, a package installed on the device gives 7, otherwise 8.
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        if (applicationInfo64 != null
                                && new File(applicationInfo64.sourceDir).exists()) {
                            if (applicationInfo64.sourceDir.contains(context.getPackageName())) {
                                callback.onReinstallCheck(6);
                            } else {
                                callback.onReinstallCheck(7);
                            }
                        } else {
                            if (ActionManager.isInstalledOnDevice(context, pkgName)) {
                                callback.onReinstallCheck(7);
                            } else {
                                callback.onReinstallCheck(8);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Copies the SD APK only when its version code is strictly higher than the data APK's. For
     * example, SD 12 against local 10 copies, while 10 against 10 returns false. The old data file
     * is deleted when the copy target differs from the data path. It returns true, after posting
     * 2, only when a callback exists; with a null callback the copy still happens but the method
     * returns false.
     */
    private static boolean copyNewerSdApk(File sdApkFile, Context context, File dataApkFile,
                                          String pkg, String destPath, String apkPath,
                                          ReinstallCheckCallback callback) {
        LogUtil.log(INNER_TAG,"run: sdApkFile.exists() = " + sdApkFile.exists());
        if (sdApkFile.exists()) {
            int apkVersionInSdCard = AppHelper.getApkVersionCode(context, sdApkFile.getAbsolutePath());
            int apkVersionInLocal = AppHelper.getApkVersionCode(context, dataApkFile.getAbsolutePath());
            LogUtil.log(INNER_TAG,"run: apkVersionInSdCard = " + apkVersionInSdCard + ", "
                    + apkVersionInLocal);
            if (apkVersionInSdCard > apkVersionInLocal) {
                String destPath2 = ActionManager.getApkCopyPath(context, pkg);
                LogUtil.log(INNER_TAG,"run: copy new version apk from sdcard = " + destPath2
                        + ", " + destPath);
                ApkCopier.copyApk(context, apkPath, destPath2, true);

                if (!TextUtils.equals(destPath2, destPath)) {
                    FileUtil.deleteRecursively(dataApkFile);
                }
                if (callback != null) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onReinstallCheck(2);
                        }
                    });
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * When passed in, replaces starting the app in the space. onDone is always posted to the UI
     * thread.
     */
    public interface InstallDoneListener {
        void onDone();
    }

    /**
     * Marker type: only callbacks of this type receive onResult calls here, with code 1001.
     */
    public interface SimpleResultCallback extends ResultCallback {}

    /**
     * Receives 100, 1001 or 1002, along with the package name or null, on the UI thread.
     */
    public interface ResultWithDataCallback extends ResultCallback {
        void onResultWithData(int result, String pkgName);
    }

    /**
     * Base type. onResult is called here only on SimpleResultCallback instances.
     */
    public interface ResultCallback {
        void onResult(int result);
    }

    /**
     * Receives the codes 1 to 8 worked out by checkNeedReInstall, always on the main thread.
     */
    public interface ReinstallCheckCallback {
        void onReinstallCheck(int result);
    }
}
