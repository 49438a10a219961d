package com.galtenor.appmanager.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

/**
 * Registered while an APK download of the app's own update runs through DownloadManager. A
 * finished download of an .apk file opens the installer (ApkUpdateUtils.startInstall); a tap on the
 * download notification opens the system downloads list.
 */
public class ApkDownloadCompleteReceiver extends BroadcastReceiver {
    private static final String TAG = "ApkDownloadComplete";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {
            Intent downloads = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
            downloads.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(downloads);
            } catch (Exception e) {
                Log.e(TAG, "view downloads: " + e);
            }
            return;
        }
        if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            return;
        }
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        if (id < 0) {
            return;
        }
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (manager == null) {
            return;
        }
        Cursor cursor = null;
        try {
            cursor = manager.query(new DownloadManager.Query().setFilterById(id));
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            if (status != DownloadManager.STATUS_SUCCESSFUL || TextUtils.isEmpty(localUri)) {
                return;
            }
            String path = Uri.parse(localUri).getPath();
            if (path != null && path.endsWith(".apk")) {
                ApkUpdateUtils.startInstall(context, new File(path));
            }
        } catch (Exception e) {
            Log.e(TAG, "onReceive: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
