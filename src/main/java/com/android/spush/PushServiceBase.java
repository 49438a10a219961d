package com.android.spush;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * 推送服务的基类：持有宿主的 Context，提供包管理器、包名与广播
 */
public class PushServiceBase {
    private final Context baseContext;

    public PushServiceBase(Context context) {
        this.baseContext = context;
    }

    public PackageManager getAppPackageManager() {
        return baseContext.getPackageManager();
    }

    public String getAppPackageName() {
        return baseContext.getPackageName();
    }

    public void broadcast(Intent intent) {
        baseContext.sendBroadcast(intent);
    }
}
