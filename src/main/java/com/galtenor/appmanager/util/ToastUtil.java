package com.galtenor.appmanager.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows short (or, with the boolean forms, long) toasts from any thread: the toast is made on the
 * main thread, with the application context.
 */
public class ToastUtil {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public static void show(Context context, String text) {
        makeToast(context, text, false);
    }

    public static void show(Context context, int resId) {
        makeToast(context, context.getString(resId), false);
    }

    public static void showToast(Context context, String text) {
        makeToast(context, text, false);
    }

    public static void showToast(Context context, int resId) {
        makeToast(context, context.getString(resId), false);
    }

    public static void showToast(Context context, String text, boolean isLong) {
        makeToast(context, text, isLong);
    }

    public static void showToast(Context context, int resId, boolean isLong) {
        makeToast(context, context.getString(resId), isLong);
    }

    public static void showText(Context context, String text) {
        makeToast(context, text, false);
    }

    public static void showRes(Context context, int resId) {
        makeToast(context, context.getString(resId), false);
    }

    public static void showMessage(Context context, int resId, boolean isLong) {
        makeToast(context, context.getString(resId), isLong);
    }

    private static void makeToast(Context context, final String text, final boolean isLong) {
        final Context appContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext, text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MAIN_HANDLER.post(task);
        }
    }
}
