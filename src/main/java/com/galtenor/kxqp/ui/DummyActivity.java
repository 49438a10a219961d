package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galtenor.kxqp.PlatSdk;

/**
 * Invisible step for starting an app that is already running on Android 10 and later: PlatSdk
 * opens this activity, which asks again from the foreground (without the Android Q check) and
 * closes. Extras: uid, pkgName, apkPath, ignoreLimit.
 */
public class DummyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            int uid = intent.getIntExtra("uid", 0);
            String pkg = intent.getStringExtra("pkgName");
            String apkPath = intent.getStringExtra("apkPath");
            boolean ignoreLimit = intent.getBooleanExtra("ignoreLimit", false);
            PlatSdk.getInstance().startAppNew(this, apkPath, pkg, uid, false, ignoreLimit, false);
        }
        finish();
    }
}
