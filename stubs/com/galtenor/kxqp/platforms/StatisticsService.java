package com.galtenor.kxqp.platforms;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.galtenor.appmanager.util.ConfigStore;
import com.galtenor.appmanager.util.ServiceFactory;
import com.galtenor.appmanager.util.StatisticsReporter;

/**
 * STAND-IN for the outside statistics upload service (the real service, which turns every
 * counter of the store into the reporter's records, is not part of this project). The app starts
 * it with the action "com.galtenor.kxqp.action.upload"; this stand-in reads the two counters whose
 * record the app's own code names plainly, the dual-app and multi-space counts ("doubleApp",
 * "multiSpace" in the statistics store, as the grid writes them), and hands them to the app's
 * StatisticsReporter, which sends them to CommonData.BASEURL (cmd 104 and 105). The per-ad
 * records are not built here. Nothing is cleared after the upload.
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
    public int onStartCommand(Intent intent, int flags, final int startId) {
        Log.d(TAG, "upload requested: " + (intent == null ? null : intent.getAction()));
        final Context context = getApplicationContext();
        new Thread(TAG) {
            @Override
            public void run() {
                ConfigStore store = ServiceFactory.getInstance();
                store.initWithContext(context);
                StatisticsReporter reporter = new StatisticsReporter();
                StatisticsReporter.StatisticsData data = reporter.new StatisticsData();
                StatisticsReporter.StatisticsData.DoubleAppCount doubleApp = data.new DoubleAppCount();
                doubleApp.setCount(store.getDoubleAppCount());
                data.setDoubleAppCount(doubleApp);
                StatisticsReporter.StatisticsData.MultiSpaceCount multiSpace = data.new MultiSpaceCount();
                multiSpace.setCount(store.getMultiSpaceCount());
                data.setMultiSpaceCount(multiSpace);
                reporter.upload(data, context, new UploadCallback() {
                    public void onClickRecordsUploaded() { }
                    public void onShowRecordsUploaded() { }
                    public void onDownloadRecordsUploaded() { }
                    public void onGetRecordsUploaded() { }
                    public void onGetSuccessRecordsUploaded() { }
                    public void onActionCountsUploaded() { }
                    public void onAllUploaded() {
                        Log.d(TAG, "all uploaded");
                    }
                });
                stopSelf(startId);
            }
        }.start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
