/*
 * Draws a colored or drawable strip behind the status bar, pads and styles a tagged title view,
 * and plays a slide-right exit animation for activities built on it. On each resume,
 * applyWindowSettings styles the title bar, marks the app as foreground in GlobalConfigStore,
 * optionally switches to a light status bar, and tints the status bar from the add_title_bg color
 * resource. A static started counter shared by all instances clears the foreground flag once no
 * instance remains started.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.galtenor.kxqp.swipe.GlobalConfigStore;
import com.galtenor.kxqp.swipe.notch.NotchHelper;
import com.galtenor.appmanager.util.ResourceUtil;
import com.galtenor.appmanager.util.ViewStyleUtil;

/**
 * 设置状态栏色值、标题栏背景及页面退出动画
 */
public class BaseActivity extends Activity{
	/**
	 * One strip view per activity, created lazily and reused; it is detached from the decor view
	 * before each re-add.
	 */
	private View statusBarView;
	private Context activityContext;
	/**
	 * Static, so started instances of every BaseActivity subclass are counted together.
	 */
	private static int startedCount;

	protected boolean statusBarTintEnabled = true;
	protected boolean slideRightAnim = true;//是否从右至左滑动效果
	protected boolean noAnim = false;//是否禁用效果
	protected boolean titleBarEnabled = true;
	/**
	 * True until the first applyTitleBar call, so the top inset padding is added once per instance
	 * even though onResume runs many times.
	 */
	boolean insetApplied = true;
	private boolean lightStatusBar;
	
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
			// The strip is detached first because addView throws if the view still has a parent
			// from an earlier call; index 0 places it behind the other decor children.
			removeStatusBarView(context);
			decorView.addView(statusBarView, 0);
			ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
			ViewGroup rootView = (ViewGroup) content.getChildAt(0);
			if (rootView != null) {
				// The content root fits system windows, so its padding keeps it clear of the
				// status bar.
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
			// Unlike setStatusBarColor, this appends the strip as the last decor child, so it is
			// drawn above the others.
			decorView.addView(statusBarView);
			ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
			ViewGroup rootView = (ViewGroup) content.getChildAt(0);
			if (rootView != null) {
				rootView.setFitsSystemWindows(true);
				rootView.setClipToPadding(true);
			}
		}
	}
	
	public void showSoftKeyboard(View v) {
        v.requestFocus();
        // activityContext is set in onCreate, so this must be called after onCreate.
        InputMethodManager imm = (InputMethodManager) activityContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, 0);
    }
	
	public void setTitleBarEnabled(boolean enable) {
		titleBarEnabled = enable;
	}
	
	public void removeStatusBarView(Context context) {
		// Does nothing until a strip exists; an exception during removal is printed and ignored.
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

	public void setLightStatusBar(boolean enable) {
		this.lightStatusBar = enable;
	}

	protected void applyTitleBar() {
		if (titleBarEnabled) {
			final View parent = findViewById(android.R.id.content);
			//设置头部间距,给状态栏留出空间,避免状态栏与标题栏重合
			View titleView = ViewStyleUtil.findOrCreateTagView("top", parent);
			if (insetApplied) {
				insetApplied = false;
				// Adds top padding equal to NotchHelper.getTopInset on the first call only; the
				// background below is reapplied on every call.
				ViewStyleUtil.setPadding(titleView, 0, NotchHelper.getTopInset(this), 0, 0);
			}
			Drawable titleBg = ResourceUtil.getDrawable(this, "add_title_bg");
			ViewStyleUtil.applyBackground(titleView, titleBg, "top");
		}
	}

	public void setStatusBarTintEnabled(boolean statusBarTintEnabled) {
		this.statusBarTintEnabled = statusBarTintEnabled;
	}

	protected void applyWindowSettings() {
		applyTitleBar();
		GlobalConfigStore.setInForeground(true);
		if (lightStatusBar) {
			// setSystemUiVisibility replaces the current flags, so after this call the
			// light-status-bar flag is the only one set.
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
		if (statusBarTintEnabled) {
			int color = ResourceUtil.getColorRes(this, "add_title_bg");
			// A zero id means the add_title_bg color was not found, so the status bar keeps its
			// current look.
			if (color != 0) {
				setStatusBarColor(BaseActivity.this, color);
			}
		}
	}

	public int getStatusBarHeight() {
		return NotchHelper.getNotchHeight(BaseActivity.this);
	}

	@Override
	public void finish() {
		super.finish();
		// slideRightAnim takes precedence over noAnim; getIdentifier returns 0 for a missing
		// animation, and overridePendingTransition treats 0 as no animation.
		if (slideRightAnim) {
			int anim_right_in = getResources().getIdentifier("slide_right_in", "anim", getPackageName());
			int anim_right_out = getResources().getIdentifier("slide_right_out", "anim", getPackageName());
			overridePendingTransition(anim_right_in, anim_right_out);
		} else if (noAnim) {
			overridePendingTransition(0, 0);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityContext = BaseActivity.this;
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume: the title bar background and status bar tint are applied
		// again, and the foreground flag is set until the last started BaseActivity stops.
		applyWindowSettings();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		startedCount++;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		startedCount--;
		// Clamped at zero so that an extra stop cannot leave the count negative.
		if (startedCount <= 0) {
			startedCount = 0;
			GlobalConfigStore.setInForeground(false);
		}
	}
}
