package com.galtenor.kxqp;

import android.app.IntentService;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.galtenor.kxqp.info.ApkInfoUser;
import com.galtenor.appmanager.util.CommonData;

public class StaticsService extends IntentService {

    private boolean started = false;

    static {
        System.loadLibrary("bgobserver");
    }

    public StaticsService() {
        super("StaticsService");
    }

    @Override
    public Resources getResources() {
        return ResourceProvider.getResources(StaticsService.this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppHelper.getInstance().init(StaticsService.this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d("StaticsService", "onHandleIntent entered, started=" + started);
        if (!started) {
            started = true;
            final VersionManager vm = VersionManager.getInstance();
            final AppHelper appHelper = AppHelper.getInstance();
            // static uninstall feed back ---->
            String logUrl = CommonData.UNINSTALL_FEEDBACK_URL;
            Log.d("StaticsService", "onHandleIntent: logUrl = " + logUrl);
            String data = new StringBuilder()
                    .append(logUrl)
                    .append("?chid=").append(appHelper.getChannelId())
                    .append("&subchid=").append(appHelper.getSubChannelId())
                    .append("&vercode=").append(ApkInfoUser.getApkVersionCode(appHelper.getContext()))
                    .append("&vmver=").append(vm.getVmVersion())
                    .append("&uid=").append(vm.getUid())
                    .append("&data=").append(appHelper.getReportData())
                    .toString();
            String packageName = getPackageName();
            GameJNI.bgobserver(getApplicationInfo().dataDir, packageName + ":stat", data, Build.VERSION.SDK_INT);
        }
    }
}
