/*
 * Turns an update push into an install or a download. A remote version code that is not higher
 * than the installed one ends the call. Otherwise the APK path is the lowercased MD5 plus .apk in
 * the public Downloads folder when external storage is mounted, or in the app's files folder
 * otherwise. An existing file with a matching MD5 goes straight to the install notification.
 * Otherwise, on Wi-Fi, ApkDownloadTask is started from the handler and notifies on success. On
 * other connected networks, a notification opens a version-check page. Each notification path
 * records the update as shown.
 */
package com.android.spush.handler2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.android.spush.NotificationHelper;
import com.android.spush.PushDbHelper;
import com.android.spush.PushItem;
import com.android.spush.model.UpdateInfo;
import com.android.spush.callback.UpdateCallBack;
import com.android.spush.util.ApkDownloadTask;
import com.galtenor.kxqp.AppHelper;
import com.galtenor.kxqp.info.ApkInfoUser;
import com.galtenor.appmanager.util.CommonData;

import java.io.File;
import java.io.IOException;

class UpdateHandler extends UpdateCallBack {
    private static final String TAG = "UpdateCallBack";
    public UpdateHandler(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onUpdateItem(UpdateInfo updateBean, final UpdateInfo.Item update) {
        final int index_ = updateBean.getIndex();
        // A non-numeric version code throws here, and handleUpdate's catch logs it. Example:
        // remote 120 with 120 or 121 installed returns below, while 119 installed continues.
        int orverVersionCode = Integer.parseInt(update.getVersionCode());
        int currentVerCode = ApkInfoUser.getApkVersionCode(context);
        if (currentVerCode >= orverVersionCode) {
            Log.d(TAG, "now is the lastest verison");
            return;
        }

        //判断是否存在安装包，有ESM就走ESM，没有走internal
        String pkgDirStr = "";
        // Downloads when external storage is mounted, otherwise files/ inside app storage.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            pkgDirStr = Environment.getExternalStorageDirectory().getPath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/";
        } else {
            // files/ (not the bare data dir): the FileProvider's paths cover it, so the install notification can hand it over.
            pkgDirStr = context.getFilesDir().getPath() + "/";
        }
        Log.d(TAG, "pkgDir = " + pkgDirStr);

        // Naming by MD5 lets the same build map to the same path, so a completed earlier download
        // is found and reused.
        final File esmFile = new File(pkgDirStr + update.getMd5().toLowerCase() + ".apk");
        // An MD5 string that contains separators or .. segments and resolves outside pkgDirStr
        // drops the item before any file access.
        if (!isInsideDir(new File(pkgDirStr), esmFile)) {
            Log.d(TAG, "invalid apk path");
            return;
        }
        if (esmFile.exists()) {
            String localFileMd5 = AppHelper.getInstance().getFileMd5(esmFile.getAbsolutePath());
            Log.d(TAG, "fileMd5 = " + localFileMd5);
            // Both sides are lowercased, so hex case does not matter. A mismatch falls through and
            // downloads again to the same path.
            if (TextUtils.equals(localFileMd5.toLowerCase(), update.getMd5().toLowerCase())) {
                //有md5值相同的安装包，走启动安装
                showInstallNotification(update, index_, esmFile);
                return;
            }
        }

        //从服务器下载，并安装
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            // With no active or connected network, nothing is shown and no record is written.
            if (netInfo != null && netInfo.isConnected()) {
                if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    Log.d(TAG, "去下载");
                    // The task is started on the handler's thread. Only onSuccess shows the
                    // install notification, and a failure is only logged.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            new ApkDownloadTask(update.getDownloadUrl(),
                                    esmFile.getAbsolutePath(),
                                    update.getMd5().toLowerCase(), new ApkDownloadTask.DownloadCallback() {
                                @Override
                                public void onSuccess() {
                                    showInstallNotification(update, index_, esmFile);
                                }

                                @Override
                                public void onFailure(String str) {
                                    Log.d(TAG, "下载失败" + str);
                                }
                            }).start();
                        }
                    });

                } else {
                    // On a connected non-Wi-Fi network the app does not download. The notification
                    // opens a web page for the version check instead.
                    Intent it = new Intent();
                    ComponentName componentName = new ComponentName(context.getPackageName(),
                            "com.galtenor.kxqp.ui.AliWebViewActivity");
                    it.setComponent(componentName);
                    // An empty check URL ends the call with no notification and no record.
                    if (TextUtils.isEmpty(CommonData.CHECK_VERSION_URL)) {
                        return;
                    }
                    it.putExtra("click_url", CommonData.CHECK_VERSION_URL);
                    it.putExtra("check_version", true);
                    it.putExtra("from", "new_version");
                    NotificationHelper.showNotification(context, PushItem.typeUpdate,
                            update.getMessage().getTitle(),
                            update.getMessage().getContent(),
                            it, update.getIcon(), false);

                    // Written on the calling thread right after the notification, unlike the
                    // install path, which writes from a new thread.
                    PushDbHelper.getInstance(context).updateShowOrReadByType(PushItem.typeUpdate, index_, "show", 1);
                }
            }


        } catch (Exception e) {
            // Exceptions inside this block are only printed, so handleUpdate's catch never sees
            // them.
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(String failedInfo) {
        Log.d(TAG, "failedInfo = " + failedInfo);
    }

    /**
     * Canonical paths resolve .. segments and symbolic links before comparing. The trailing
     * separator stops /a/Download from accepting /a/Download2/x.apk. If canonicalisation fails
     * with an IOException, the file counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath();
            if (!dirPath.endsWith(File.separator)) {
                dirPath = dirPath + File.separator;
            }
            return file.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Reached both directly for a matching local file and from the download callback. Each call
     * shows one notification and writes one show record.
     */
    private void showInstallNotification(UpdateInfo.Item updateInfo,  int index, File apkToUse) {
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        Uri contentUri = null;
        // From API 24 a content URI from AppHelper.getFileUri is used with a read grant. Older
        // versions use a plain file URI. setFlags replaces any flags before addFlags adds
        // NEW_TASK.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //版本在7.0以上是不能直接通过uri访问的
            installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            contentUri= AppHelper.getFileUri(context, apkToUse);
        } else {
            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            contentUri = Uri.fromFile(apkToUse);
        }

        // The package-archive MIME type directs the view intent to a package installer.
        installIntent.setDataAndType(contentUri, "application/vnd.android.package-archive");

        installIntent.putExtra("notification", PushItem.typeUpdate);
        Log.d(TAG, "index_ = " + index);
        installIntent.putExtra("index", index);

        NotificationHelper.showNotification(context, PushItem.typeUpdate,
                updateInfo.getMessage().getTitle(),
                updateInfo.getMessage().getContent(),
                installIntent, updateInfo.getIcon(), false);

        // The record is written on a separate thread, so the notification does not wait on the
        // database call.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PushDbHelper.getInstance(context).updateShowOrReadByType(PushItem.typeUpdate, index,"show",1);
            }
        }).start();
    }
}
