package com.galtenor.kxqp.platforms;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * STAND-IN for the outside statistics upload service (the real service and the statistics server
 * it uploads to are not part of this project). The app starts it with the action
 * "com.galtenor.kxqp.action.upload"; this stand-in only logs the request and stops itself.
 * Nothing is uploaded.
 */
public class StatisticsService extends Service {

    private static final String TAG = "StatisticsService";

    /**
     * Told which kinds of records have been uploaded, so they can be cleared locally.
     */
    public interface UploadCallback {
        void onClickRecordsUploaded();

        void onShowRecordsUploaded();

        void onDownloadRecordsUploaded();

        void onGetRecordsUploaded();

        void onGetSuccessRecordsUploaded();

        void onActionCountsUploaded();

        void onAllUploaded();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "upload requested: " + (intent == null ? null : intent.getAction()));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
