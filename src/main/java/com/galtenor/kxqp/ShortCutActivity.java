package com.galtenor.kxqp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.galtenor.appmanager.util.ActionManager;

import java.io.File;

/**
 * Opens a space app from a home-screen shortcut, the launcher notification or the splash screen.
 * Extras: gamelib (package), user (space uid, default 0), savePath (apk; else the package's apk),
 * gameid, from, flag. It stays while a start dialog or an install for the shortcut is going on
 * (PlatSdk/AppInstallUtil finish it), and otherwise closes once the started app covers it.
 */
public class ShortCutActivity extends Activity {
    private static boolean installHandling;

    /** Set while AppInstallUtil handles an install started from a shortcut. */
    public static void setInstallHandling(boolean handling) {
        installHandling = handling;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String pkg = intent != null ? intent.getStringExtra("gamelib") : null;
        if (TextUtils.isEmpty(pkg)) {
            finish();
            return;
        }
        int uid = intent.getIntExtra("user", 0);
        String path = intent.getStringExtra("savePath");
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            path = ActionManager.getApkPath(this, pkg);
        }
        boolean started = PlatSdk.getInstance().startAppWithCache(this, path, pkg, uid, false);
        if (!started) {
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!installHandling) {
            finish();
        }
    }
}
