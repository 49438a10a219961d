package com.galtenor.kxqp.ui.minify.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.galtenor.appmanager.util.ThreadUtil;
import com.galtenor.kxqp.AppHelper;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.ui.InitialData;

import java.util.List;

/**
 * Transparent screen through which the grids start a clone that needs the compat launch on
 * Android 5.0 (API 21, no launch animation there). It starts the app named in its "data" extras
 * ("packageName", "uid") in the space and closes.
 */
public class TransparentCompatActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getIntent() != null ? getIntent().getBundleExtra("data") : null;
        if (data != null) {
            final String pkg = data.getString("packageName");
            final int uid = data.getInt("uid");
            if (!TextUtils.isEmpty(pkg)) {
                final Context appContext = getApplicationContext();
                ThreadUtil.runOnLaunchThread(new Runnable() {
                    @Override
                    public void run() {
                        PlatSdk.getInstance().startAppInSpace(appContext, findPath(appContext, pkg, uid), pkg, uid);
                    }
                });
            }
        }
        finish();
    }

    /** The path the clone was added with, else the device's apk of the package. */
    private static String findPath(Context context, String pkg, int uid) {
        List<GaltenorAppInfo> list = InitialData.getInstance(context).getAppList(-1, uid);
        if (list != null) {
            for (GaltenorAppInfo info : list) {
                if (info != null && pkg.equals(info.getAppPackageName()) && !TextUtils.isEmpty(info.getPath())) {
                    return info.getPath();
                }
            }
        }
        return AppHelper.getApkPath(context, pkg);
    }
}
