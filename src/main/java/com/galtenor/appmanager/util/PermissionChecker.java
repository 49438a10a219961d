package com.galtenor.appmanager.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.res.AppResources;

import java.io.File;

/**
 * Checks, before an app starts, that its apk is still there. When it is gone the user is asked
 * whether to remove the app from the grid; the answer goes to the callback.
 */
public class PermissionChecker {
    private static final PermissionChecker INSTANCE = new PermissionChecker();

    public interface ResultCallback {
        void onResult(boolean result);
    }

    public static PermissionChecker getInstance() {
        return INSTANCE;
    }

    /** Returns true when the launch may go on. */
    public boolean check(Context context, GaltenorAppInfo info, final ResultCallback callback) {
        String path = info.getPath();
        if (TextUtils.isEmpty(path) || new File(path).exists() || !(context instanceof Activity)) {
            return true;
        }
        new AlertDialog.Builder(context)
                .setMessage(AppResources.StringRes.apk_missing_remove)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onResult(true);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onResult(false);
                    }
                })
                .show();
        return false;
    }
}
