/*
 * Mirrors BaseActivity's status-bar and title-bar handling for fragment activities and also
 * reports the lifecycle to app-wide helpers. It is registered with ActivityLifecycleHelper from
 * onCreate to onDestroy, and it is ActionManager's current activity from onResume to onPause. Each
 * resume pads and styles the tagged title view. When titleBgEnabled is set and the add_title_bg
 * color resource exists, each resume also paints the status bar strip with that color. The inset
 * and the strip height come from ResourceUtil.
 */
package com.galtenor.kxqp.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.galtenor.appmanager.util.ActionManager;
import com.galtenor.appmanager.util.ActivityLifecycleHelper;
import com.galtenor.appmanager.util.ResourceUtil;
import com.galtenor.appmanager.util.ViewStyleUtil;

public class BaseFragmentActivity extends ZmFragmentActivity{
    /**
     * Strip view created lazily and reused; it is detached before each re-add, so addView never
     * receives a view that already has a parent.
     */
    private View statusBarView;
    /**
     * Gates only the status bar tint in onResume; applyTitleBar sets the title background whatever
     * this value is.
     */
    protected boolean titleBgEnabled = true;
    boolean titleBarEnabled = true;

    /**
     * True until the first applyTitleBar call, so the top padding is added once per instance even
     * though onResume runs many times.
     */
    boolean insetApplied = true;

    @SuppressLint("NewApi")
    public void setStatusBarColor(Context context, int color) {
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = ((Activity) context).getWindow();

            if (Build.VERSION.SDK_INT >= 21) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            ViewGroup decorView = (ViewGroup)window.getDecorView();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight());
            if (statusBarView == null) {
                statusBarView = new View(this);
            }
            int coloRes = getResources().getColor(color);
            statusBarView.setBackgroundColor(coloRes);
            statusBarView.setLayoutParams(params);
            removeStatusBarView(context);
            // Index 0 places the strip behind the other decor children, while setStatusBarDrawable
            // appends it instead and so draws it on top.
            decorView.addView(statusBarView, 0);
            ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
            ViewGroup rootView = (ViewGroup) content.getChildAt(0);
            if (rootView != null) {
                // The content root fits system windows, so its padding keeps the page below the
                // strip.
                rootView.setFitsSystemWindows(true);
                rootView.setClipToPadding(true);
            }
        }
    }

    @SuppressLint("NewApi")
    public void setStatusBarDrawable(Context context, Drawable statusBarDraw) {
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = ((Activity) context).getWindow();

            if (Build.VERSION.SDK_INT >= 21) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            ViewGroup decorView = (ViewGroup)window.getDecorView();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight());
            if (statusBarView == null) {
                statusBarView = new View(this);
            }
            ViewStyleUtil.applyBackground(statusBarView, statusBarDraw, "");
            statusBarView.setLayoutParams(params);
            removeStatusBarView(context);
            decorView.addView(statusBarView);
            ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
            ViewGroup rootView = (ViewGroup) content.getChildAt(0);
            if (rootView != null) {
                rootView.setFitsSystemWindows(true);
                rootView.setClipToPadding(true);
            }
        }
    }

    public void removeStatusBarView(Context context) {
        // Does nothing until a strip exists; an exception during removal is printed and swallowed.
        if (Build.VERSION.SDK_INT >= 19 && statusBarView != null) {
            try {
                Window window = ((Activity) context).getWindow();
                if (Build.VERSION.SDK_INT >= 21) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(Color.TRANSPARENT);
                } else {
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
                ViewGroup decorView = (ViewGroup) window.getDecorView();
                decorView.removeView(statusBarView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setTitleBarEnabled(boolean enable) {
        titleBarEnabled = enable;
    }

    public void setTitleBgEnabled(boolean enable) {
        titleBgEnabled = enable;
    }

    @Override
    public void finish() {
        super.finish();
        // slideRightAnim is inherited; a missing animation name yields id 0, which means no
        // animation for that side.
        if(slideRightAnim) {
            int anim_right_in = getResources().getIdentifier("slide_right_in", "anim", getPackageName());
            int anim_right_out = getResources().getIdentifier("slide_right_out", "anim", getPackageName());
            overridePendingTransition(anim_right_in, anim_right_out);
        }
    }

    protected void applyTitleBar() {
        if (titleBarEnabled) {
            final View parent = findViewById(android.R.id.content);
            //设置头部间距,给状态栏留出空间,避免状态栏与标题栏重合
            View titleView = ViewStyleUtil.findOrCreateTagView("top", parent);
            if (insetApplied) {
                insetApplied = false;
                // Inset taken from ResourceUtil.getTopInset and applied only once, while the
                // background is reapplied on each call.
                ViewStyleUtil.setPadding(titleView, 0, ResourceUtil.getTopInset(this), 0, 0);
            }
            Drawable titleBg = ResourceUtil.getDrawable(this, "add_title_bg");
            ViewStyleUtil.applyBackground(titleView, titleBg, "top");
        }
    }


    public int getStatusBarHeight() {
        return ResourceUtil.getNotchHeight(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the helper holds this activity for its
        // whole created lifetime.
        ActivityLifecycleHelper.getInstance().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityLifecycleHelper.getInstance().unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on pause and set again on resume, so ActionManager holds this activity only
        // between onResume and onPause.
        ActionManager.clearCurrentActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActionManager.setCurrentActivity(this);
        applyTitleBar();
        int color = ResourceUtil.getColorRes(this, "add_title_bg");
        // The title bar is styled first, then the tint is applied only when the color resource
        // exists (non-zero id) and titleBgEnabled is true.
        if (color != 0 && titleBgEnabled) {
            setStatusBarColor(BaseFragmentActivity.this, color);
        }
    }
}
