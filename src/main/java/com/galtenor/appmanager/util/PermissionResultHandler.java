package com.galtenor.appmanager.util;

import android.content.Context;

/**
 * Hands the home screen's permission results on: each result is passed to the storage
 * permission gate (BannerDataInit), which resumes the start or add it held back.
 */
public class PermissionResultHandler {
    public static void onResult(Context context, String[] permissions, int[] grantResults, int requestCode) {
        if (permissions == null || grantResults == null) {
            return;
        }
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            BannerDataInit.isPermissionGranted(context, requestCode, permissions[i], grantResults[i]);
        }
    }
}
