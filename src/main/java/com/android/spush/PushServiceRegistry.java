package com.android.spush;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * 记录承载推送模块的服务类名，并按此类名启动服务
 */
public class PushServiceRegistry {
    private static String serviceClassName;

    public static void setServiceClassName(String className) {
        serviceClassName = className;
    }

    public static String getServiceClassName() {
        return serviceClassName;
    }

    public static void startService(Context context) {
        if (TextUtils.isEmpty(serviceClassName)) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(context, serviceClassName);
        try {
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
