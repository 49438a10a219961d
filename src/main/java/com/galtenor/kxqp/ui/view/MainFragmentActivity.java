/*
 * Base activity for screens that draw their own status bar background and report failed launches.
 * On resume it looks up a "bg_status" drawable and, when one exists and statusBarEnabled is true,
 * lays a single status-bar-height view with that background into the window's decor view over a
 * transparent system bar. startActivity is wrapped so launch exceptions are caught; for
 * ActivityNotFoundException on a known package it sends a "<package>.install.start.failed"
 * broadcast carrying the intent's uid, type and pkg extras.
 */
package com.galtenor.kxqp.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.galtenor.kxqp.AppHelper;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.guideline.Guideline;
import com.galtenor.kxqp.guideline.device.DeviceModel;
import com.galtenor.kxqp.swipe.notch.NotchHelper;
import com.galtenor.appmanager.util.ResourceUtil;
import com.galtenor.appmanager.util.ViewStyleUtil;

import java.util.ArrayList;

public class MainFragmentActivity extends FragmentActivity {

    private View statusBarView;
    /**
     * When false, onResume leaves the status bar alone; it must be set before onResume to affect
     * that resume.
     */
    private boolean statusBarEnabled = true;

    /**
     * 为防止出现重复添加，在添加前先移除
     */
    public void removeStatusBarView(Context context) {
        // Does nothing before API 19 or before setStatusBarBackground has created the view. The
        // context must be an Activity; a failed cast is caught and printed.
        if (Build.VERSION.SDK_INT >= 19 && statusBarView != null) {
            try {
                Window window = ((Activity) context).getWindow();
                // From API 21 the translucent flag is swapped for drawing the system bar
                // background in a fully transparent colour, so the added view shows through; API
                // 19 and 20 fall back to a translucent status bar.
                if (Build.VERSION.SDK_INT >= 21) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(0);
                } else {
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                }
                ViewGroup decorView = (ViewGroup) window.getDecorView();
                decorView.removeView(statusBarView);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * 为防止出现重复添加，在添加前先移除
     */
    @SuppressLint("NewApi")
    public void setStatusBarBackground(Context context, Drawable statusBar) {
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = ((Activity) context).getWindow();
            if (Build.VERSION.SDK_INT >= 21) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(0);
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            }
            ViewGroup decorView = (ViewGroup) window.getDecorView();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight());
            // One view is created and reused across resumes; only its background and params are
            // refreshed.
            if (statusBarView == null) {
                statusBarView = new View(this);
            }
            ViewStyleUtil.setBackground(statusBarView, statusBar, "");
            statusBarView.setLayoutParams(params);
            // addView throws for a view that already has a parent, so the view from the previous
            // resume is detached first.
            removeStatusBarView(context);
            decorView.addView(statusBarView);

            // The activity's own root layout gets fitsSystemWindows so its content is padded below
            // the status bar instead of lying under the added view.
            ViewGroup contentView = findViewById(android.R.id.content);
            ViewGroup rootView = (ViewGroup) contentView.getChildAt(0);
            if (rootView != null) {
                rootView.setFitsSystemWindows(true);
                rootView.setClipToPadding(true);
            }
        }
    }

    public void setStatusBarEnabled(boolean statusBarEnabled) {
        this.statusBarEnabled = statusBarEnabled;
    }

    public int getStatusBarHeight() {
        return NotchHelper.getStatusBarHeight(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Drawable drawable = ResourceUtil.getDrawable(this, "bg_status");
        if (drawable != null && statusBarEnabled) {
            setStatusBarBackground(this, drawable);
        }
    }

    /**
     * 在这里捕获启动异常并发送启动失败的广播
     **/
    @Override
    public void startActivity(Intent intent) {
        try {
            super.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // Every exception is swallowed here; only ActivityNotFoundException leads to further
            // handling.
            if (e instanceof ActivityNotFoundException) {
                String ext_pkg = PrefsHelper.getString(this, "ext_app_info", "pkg", "");
                String current_pkg = intent.getPackage();
                ArrayList<String> installedApps = AppHelper.getInstallApkList(this);
                // ext_pkg is added so a launch aimed at it also counts as known; an empty ext_pkg
                // still blocks the whole branch through the check below.
                installedApps.add(ext_pkg);
                if (!TextUtils.isEmpty(current_pkg) && !TextUtils.isEmpty(ext_pkg) && installedApps.contains(current_pkg)) {
                    int uid = intent.getIntExtra("uid", 0);
                    int type = intent.getIntExtra("type", 0);
                    String pkg = intent.getStringExtra("pkg");
                    // The broadcast needs a positive uid and a non-empty pkg extra; type defaults
                    // to 0 when absent.
                    if (uid > 0 && !TextUtils.isEmpty(pkg)) {
                        Intent extraIntent = new Intent();
                        extraIntent.setAction(getPackageName() + ".install.start.failed");
                        extraIntent.putExtra("uid", uid);
                        extraIntent.putExtra("type", type);
                        extraIntent.putExtra("pkg", pkg);
                        sendBroadcast(extraIntent);


                    }
                    // The guideline is shown only for this one device model string, whether or not
                    // the broadcast was sent.
                    if ("zuk z2131".equals(DeviceModel.getModelName(this))) {
                        Guideline.showRelevanceGuideline(this);
                    }
                }
            }
        }
    }
}
