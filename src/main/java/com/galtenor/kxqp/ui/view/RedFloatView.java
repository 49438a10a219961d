/*
 * A floating red-pocket badge that sits in its own window on top of the app, drawn either from a
 * downloaded GIF or from a loaded image, and shown only after that load finishes. show() adds it
 * at the right edge through addToWindowAt, slides it in with a fade, and shows a short-lived tip
 * bubble. Dragging moves the window, and releasing snaps it to the nearer side edge. A tap opens
 * the click URL in a web view activity, and a long press reveals the close button. Showing,
 * tapping and closing are each reported to a background service. After dismiss() sets detached, no
 * further show, add or entry-animation update takes effect.
 */
package com.galtenor.kxqp.ui.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galtenor.kxqp.sdk.GifDownloader;
import com.galtenor.kxqp.swipe.GifView;
import com.galtenor.kxqp.swipe.notch.NotchHelper;
import com.galtenor.kxqp.ui.AliWebViewActivity;
import com.galtenor.appmanager.util.DensityUtil;
import com.galtenor.appmanager.util.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class RedFloatView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Static image face of the badge; it is hidden when the GIF variant is used instead.
     */
    private final ImageView redImage;
    /**
     * Preference file shared with other processes on API 11+ through MODE_MULTI_PROCESS. It holds
     * the last close time and how many times the tip has been shown.
     */
    private final SharedPreferences prefs;
    private final GifView gifView;
    private Context context;
    private String clickUrl;
    private int gameId;
    private WindowManager windowManager;
    /**
     * Always this instance; kept so window calls and inner listeners can name the view directly.
     */
    private RedFloatView floatView;
    private View closeButton;
    private int screenWidth;
    private int screenHeight;
    /**
     * Dividing line for edge snapping: a release at or right of it snaps right, and one left of it
     * snaps left.
     */
    private int halfScreenWidth;
    /**
     * Half the measured width, refreshed on every touch event and used to centre the window under
     * the finger.
     */
    private int halfWidth;
    private int halfHeight;
    /**
     * Raw screen position at ACTION_DOWN, compared with the release position to tell a tap from a
     * drag.
     */
    private int downRawX;
    private int rawX;
    private int rawY;
    private int downRawY;
    private long downTime;
    private long upTime;
    /**
     * The window layout shared with the WindowManager, set by addToWindowAt through setParams.
     * Every move mutates it and then calls updateViewLayout.
     */
    private WindowManager.LayoutParams params;
    private boolean shown = false;
    private int barHeight;
    /**
     * Static, so the last saved position is shared by every instance. It is written by dismiss,
     * addToWindowAt and updateViewPosition.
     */
    private static int lastX;
    private static int lastY;
    /**
     * Becomes true in dismiss and is never reset, so later show, add and position updates do
     * nothing.
     */
    private boolean detached;
    private FrameLayout tipView;
    /**
     * Set once the tip is removed, so a later showTip no longer repositions it.
     */
    private boolean tipDismissed;
    private final int touchSlop;
    /**
     * -1 means no fixed vertical spot, so show plays the slide-in animation. Any other value is
     * the y used when adding and the lower limit in updateViewPosition.
     */
    private int initialY = -1;

    public RedFloatView(Context context, String gameId, String url, String gifUrl, String clickUrl) {
        this(context, gameId, url, gifUrl, clickUrl, -1);
    }
    public RedFloatView(Context context, String gameId, String url, String gifUrl, String clickUrl,
                        int dismissY) {
        super(context);
        this.initialY = dismissY;
        detached = false;
        tipDismissed = false;
        this.context = context;
        this.clickUrl = clickUrl;
        // A non-numeric id is only logged; gameId then stays 0, which turns off every
        // reportBehavior call because each one needs gameId > 0.
        try {
            this.gameId = Integer.valueOf(gameId);
        } catch (Exception e) {
            e.printStackTrace();
            Log.v("RedFloatView", "Integer.valueOf(gameid)  e>>>" + e.getMessage());
        }
        prefs = this.context.getSharedPreferences("adSwitcher",
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? Context.MODE_MULTI_PROCESS
                        : Context.MODE_PRIVATE);
        Log.v("RedFloatView", "VcDialogView: " + this.context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        halfScreenWidth = screenWidth / 2;
        floatView = this;
        View view = NotchHelper.getLayoutView(this.context, "red_layout");
        redImage = view.findViewById(NotchHelper.getViewId(this.context, "iv_red"));
        gifView = view.findViewById(NotchHelper.getViewId(this.context, "item_gif_view"));
        closeButton = view.findViewById(NotchHelper.getViewId(this.context, "iv_close"));
        // The inflated layout is added as the only child, so the window's measured size is the
        // layout's size.
        floatView.addView(view);
        redImage.setTag("iv_red");
        redImage.setOnClickListener(this);
        redImage.setOnLongClickListener(this);
        // Closing hides the badge and stores the close time, and reports behaviour 4 when there is
        // a valid game id.
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss(view.getContext());
                prefs.edit().putLong("lastDelRedPocketTime", System.currentTimeMillis())
                        .commit();
                if (RedFloatView.this.gameId > 0) {
                    reportBehavior(4);
                }
            }
        });
        // The GIF path wins when the URL ends in "gif"; otherwise the static image is loaded.
        // Either way show() runs only from the load callback, and a failed GIF download leaves the
        // badge unshown.
        if (!TextUtils.isEmpty(gifUrl) && gifUrl.endsWith("gif") && gifView != null) {
            GifDownloader.download(this.context, gifUrl, handler, new GifDownloader.DownloadCallback() {
                @Override
                public void onFailed() {
                }

                @Override
                public void onDownloaded(String path) {
                    gifView.setMovieResource(path);
                    gifView.setVisibility(VISIBLE);
                    redImage.setVisibility(GONE);
                    gifView.setTag("gif_red");
                    gifView.setOnClickListener(RedFloatView.this);
                    gifView.setOnLongClickListener(RedFloatView.this);
                    show();
                }
            });
        } else if (!TextUtils.isEmpty(url)) {
            ImageLoaderUtil.displayImage(this.context, url, redImage, new ImageLoadListener(), 0, 0, 0);
        }
    }

    /**
     * Removes a view from the window manager at once. Any exception, such as the view not being
     * attached, is only logged, so calling this twice is harmless.
     */
    public static void removeFromWindow(Context context, ViewGroup v) {
        try {
            WindowManager windowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeViewImmediate(v);
        } catch (Exception e) {
            Log.e("RedFloatView", "removeViewInWindow: " + e.getLocalizedMessage());
        }
    }

    /**
     * Sends an explicit intent to a service in this package carrying the game id and a behaviour
     * code. The codes used here are 2 when shown, 3 when tapped and 4 when closed.
     */
    private void reportBehavior(int behav) {
        Intent intent = new Intent("com.galtenor.kxqp.action.redPocketBehav");
        intent.setComponent(new ComponentName(context.getPackageName(), "com.galtenor.kxqp.SmtServService"));
        intent.putExtra("gameid", gameId);
        intent.putExtra("intkey", behav);
        context.startService(intent);
    }

    /**
     * Picks the face whose alpha the fade logic should change: the image while it is visible,
     * otherwise the GIF view.
     */
    private View getCurrView() {
        View v;
        if (redImage != null && redImage.getVisibility() == VISIBLE) {
            v = redImage;
        } else {
            v = gifView;
        }
        return v;
    }

    private ObjectAnimator fadeOutAnimator;
    private ObjectAnimator fadeInAnimator;

    /**
     * What 1 removes the tip and is posted by show after 3 seconds. What 3 fades back in and is
     * posted by toggleAlpha. What 2 runs toggleAlpha and then goes on into the fadeIn of what 3,
     * because it has no break.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    removeTip();
                    break;
                case 2:
                    toggleAlpha();
                case 3:
                    fadeIn();
                    break;
            }
        }
    };

    /**
     * Centres the window on the finger while dragging, keeping its top below the status bar.
     * Example: rawX 500 with halfWidth 60 gives x 440; rawY 100 with halfHeight 50 and a 72 px bar
     * gives 50, which is raised to 72.
     */
    private void updateLayoutPosition() {
        if (params == null) {
            return;
        }
        params.x = rawX - halfWidth;
        if (rawY - halfHeight < getStatusBarHeight()) {
            params.y = getStatusBarHeight();
        } else {
            params.y = rawY - halfHeight;
        }
        windowManager.updateViewLayout(floatView, params);
    }

    private DisplayMetrics metrics;

    /**
     * Maps a ratio to a window y over the free vertical space, minus the status bar. Metrics and
     * bar height are cached on first use. Example: height 1920, view 200, ratio 0.5 and bar 72
     * give 860 - 72 = 788.
     */
    public int getYForRatio(float ratio) {
        if (metrics == null) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
        }
        if (barHeight == 0) {
            barHeight = DensityUtil.getStatusBarHeight(context);
        }
        return (int) ((metrics.heightPixels - floatView.getMeasuredHeight()) * ratio) - barHeight;
    }

    /**
     * Shifts the window by value pixels and clamps it between half the screen height minus half
     * the view height, and initialY minus half the view height. Example: screen 1920, view 200 and
     * initialY 1500 give a range of 860 to 1400. It also overwrites the static lastY.
     */
    public void updateViewPosition(int value) {
        if (params != null) {
            params.y += value;
            lastY = DensityUtil.getScreenHeight(context) / 2;
            int statusBar = DensityUtil.getStatusBarHeight(context);
            int barsHeight = lastY >= 0 ? 0 : statusBar;
            int halfHeight = (getMeasuredHeight() - barsHeight) / 2;
            int min = lastY - halfHeight;
            int max = initialY - halfHeight;
            if (params.y < min) {
                params.y = min;
            }
            if (params.y > max) {
                params.y = max;
            }
            Log.d("RedFloatView", "updateViewPosition: " + value + ", "
                    + params.y + ", " + min + ", " + max);
            windowManager.updateViewLayout(this, params);
        }
    }

    /**
     * Sets detached first so the running entry animation's listener stops moving the window. It
     * then ends that animation and saves the current position into the static lastX/lastY before
     * removing the view.
     */
    public void dismiss(Context context) {
        detached = true;
        if (alphaAnimator != null && alphaAnimator.isStarted()) {
            alphaAnimator.end();
        }
        hideCloseButton();
        removeTip();
        if (params != null) {
            lastX = params.x;
            lastY = params.y;
        }
        removeFromWindow(context, floatView);
        shown = false;
    }

    public void addToWindow(Context context, ViewGroup v, boolean blockBottom, WindowManager.LayoutParams params) {
        addToWindowAt(context, v, blockBottom, params, -1);
    }

    /**
     * Places a view at the right screen edge and adds it to the window unless this badge is
     * detached. measure(0, 0) asks for the unconstrained size, which becomes the window size. A
     * yPos of -1 means the middle of the screen.
     */
    public void addToWindowAt(Context context, ViewGroup v, boolean blockBottom, WindowManager.LayoutParams params,
                              int yPos) {
        if (context == null) {
            return;
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        if (params == null) {
            params = new WindowManager.LayoutParams();
        }
        params.gravity = Gravity.LEFT | Gravity.TOP;
        v.measure(0, 0);
        params.width = v.getMeasuredWidth();
        params.height = v.getMeasuredHeight();
        // Right-aligned: x is the screen width minus the view width.
        params.x = metrics.widthPixels - params.width;
        lastY = yPos == -1 ? metrics.heightPixels / 2 : yPos;
        int statusBar = DensityUtil.getStatusBarHeight(context);
        int barsHeight = lastY < 0 ? statusBar : 0;
        int halfHeight = (v.getMeasuredHeight() - barsHeight) / 2;
        // Example: lastY 960, width 150 and bar 72 give space 810. Since 810 - 72 is not below 72,
        // y becomes 960 minus half the height, so a 200 px view gives 860. A smaller space pins y
        // to the status bar height.
        int space = lastY - params.width;
        if (space - statusBar < statusBar) {
            params.y = statusBar;
        } else {
            params.y = lastY - halfHeight;
        }
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        if (blockBottom && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        // Hands the same params object to the badge, so later drag and ratio updates change the
        // layout that was added.
        if (v instanceof RedFloatView) {
            ((RedFloatView) v).setParams(params);
        }
        if (!detached) {
            // A view that is already shown is removed first, because adding an attached view a
            // second time throws.
            if (shown) {
                try {
                    wm.removeViewImmediate(v);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                wm.addView(v, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.v("RedFloatView", "addViewInWindow: ");
    }

    public boolean isShowing() {
        return shown;
    }

    public void hideCloseButton() {
        if (closeButton != null) {
            closeButton.setVisibility(GONE);
        }
    }

    /**
     * Shows the tip at most three times across launches, counting in preferences before showing.
     * Example: a stored count of 2 is raised to 3 and shown, and every later call returns early.
     */
    public void showTip() {
        int type = prefs.getInt("redPocketTipCount", 0);
        if (type >= 3) {
            return;
        }
        prefs.edit().putInt("redPocketTipCount", ++type).commit();
        if (tipView == null) {
            ImageView image = new ImageView(context);
            Drawable drawable;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                drawable = context.getResources().getDrawable(
                        NotchHelper.getDrawableId(context,
                                "tips"), null);
            } else {
                drawable = context.getResources().getDrawable(
                        NotchHelper.getDrawableId(context,
                                "tips"));
            }
            image.setImageDrawable(drawable);
            tipView = new FrameLayout(context);
            tipView.addView(image);
            tipView.setPadding(0, 0, DensityUtil.dp2px(context, 5.0F), 0);
        }
        // The tip is first added at the default right-edge spot. Its y is then reset to just above
        // the badge's mid-screen position, plus 9 dp of overlap, and pushed with updateViewLayout
        // only while the tip is still wanted and the activity is alive.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        addToWindow(context, tipView, false, params);
        params.y = getYForRatio(0.5F) - tipView.getMeasuredHeight() +
                DensityUtil.dp2px(context, 9.0F);
        if (!tipDismissed && context instanceof Activity && !((Activity) context).isFinishing()) {
            windowManager.updateViewLayout(tipView, params);
        }
    }

    public void removeTip() {
        // Clears the pending auto-remove message so it cannot fire after a manual removal.
        handler.removeMessages(1);
        if (tipView != null) {
            removeFromWindow(context, tipView);
            tipDismissed = true;
        }
    }

    /**
     * Adds the window only if it has no parent, so repeated calls just keep it visible. The
     * animation, tip, 3-second tip timer and shown report therefore happen once per attach.
     */
    public void show() {
        if (detached) {
            return;
        }
        floatView.setVisibility(VISIBLE);
        if (floatView.getParent() == null) {
            Log.v("RedFloatView", "show: ");
            addToWindowAt(context, floatView, false, null, initialY);
            if (initialY == -1) {
                alphaAnimator = new ValueAnimator().setDuration(400L);
                alphaAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                alphaAnimator.setFloatValues(0f, 1f);
                alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        if (!detached) {
                            Float value = (Float) animation.getAnimatedValue();
                            // Slides from 75% to 50% of the free height while fading in. Example:
                            // a value of 0.4 gives ratio 0.65 and alpha 0.4.
                            setPostion(0.75f - value * 0.25f);
                            setAlpha(value);
                        }
                    }
                });
                alphaAnimator.start();
            }

            handler.sendEmptyMessageDelayed(1, 3000L);
            showTip();
            if (gameId > 0) {
                reportBehavior(2);
            }
        }
        shown = true;
    }

    /**
     * Fades the current face from 0.3 back to full over 2 seconds, first cancelling any fade-out
     * so the two animators do not fight over alpha.
     */
    public void fadeIn() {
        View view = getCurrView();
        if (view != null) {
            if (fadeOutAnimator != null) {
                if (fadeOutAnimator.isRunning()) {
                    fadeOutAnimator.cancel();
                }
            }
            fadeInAnimator = ObjectAnimator.ofFloat(view, "alpha",
                    new float[]{0.3f, 1.0f});
            fadeInAnimator.setDuration(2000).start();
        }
    }

    /**
     * Dims the current face to 0.3. If it is already partly faded (0.3 up to below 1) it jumps
     * there; at full alpha it animates 1 to 0.3 over 200 ms. Either way a fade-in is queued for 2
     * seconds later, replacing any earlier one.
     */
    public void toggleAlpha() {
        View view = getCurrView();
        if (view != null) {
            if (fadeInAnimator != null && fadeInAnimator.isRunning()) {
                fadeInAnimator.cancel();
            }
            float v = view.getAlpha();
            Log.d("RedFloatView", "alpha = " + v);
            if (v < 1 && v >= 0.3) {
                view.setAlpha(0.3f);
            } else {
                fadeOutAnimator = ObjectAnimator.ofFloat(view,
                        "alpha", new float[]{
                                1.0f, 0.3f});
                fadeOutAnimator.setDuration(200).start();
            }
            handler.removeMessages(3);
            handler.sendEmptyMessageDelayed(3, 2000l);
        }
    }

    /**
     * Reads the platform's status_bar_height dimension from the system resources, in pixels.
     */
    public int getStatusBarHeight() {
        int statusBarHeight = Resources.getSystem().getDimensionPixelSize(
            Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android"));
        Log.d("RedFloatView", "状态栏高度 = " + statusBarHeight);
        return statusBarHeight;
    }

    private ValueAnimator alphaAnimator;

    public WindowManager.LayoutParams getmParams() {
        return params;
    }

    @Override
    public void onClick(View v) {
        // Without a click URL, taps do nothing.
        if (TextUtils.isEmpty(clickUrl)) {
            return;
        }
        Object tag = v.getTag();
        if ("iv_red".equals(tag) || "gif_red".equals(tag)) {
            Intent intent = new Intent(context, AliWebViewActivity.class);
            // Turns HTML-escaped ampersands into real ones so the URL's query separators work when
            // loaded.
            clickUrl = clickUrl.replaceAll("&amp;", "&");
            intent.putExtra("click_url", clickUrl);
            intent.putExtra("isRedPocketPage", true);
            context.startActivity(intent);
            dismiss(context);
            if (gameId > 0) {
                reportBehavior(3);
            }
        }
    }

    /**
     * Down position in view coordinates, used only for the touch-slop check when deciding whether
     * to intercept.
     */
    float touchDownX = 0;
    float touchDownY = 0;

    /**
     * Once a move passes the touch slop, this view takes over the gesture from its child, so the
     * child's click or long click does not fire and onTouchEvent drags the window instead.
     * Starting a drag also hides the close button and the tip.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean isMove = false;
        if (ev != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchDownX = ev.getX();
                    touchDownY = ev.getY();
                    isMove = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float moveX = ev.getX();
                    float moveY = ev.getY();
                    if (Math.abs(touchDownX - moveX) > touchSlop
                            || Math.abs(touchDownY - moveY) > touchSlop) {
                        hideCloseButton();
                        removeTip();
                        isMove = true;
                    }
                    break;
            }
        }
        return isMove || super.onInterceptTouchEvent(ev);
    }

    private int edgeSide = 2; // 1: left; 2: right

    @Override
    public boolean onLongClick(View v) {
        Object tag = v.getTag();
        if ("iv_red".equals(tag) || "gif_red".equals(tag)) {
            if (closeButton != null) {
                closeButton.setVisibility(View.VISIBLE);
            }
        }
        return true;
    }

    /**
     * Always returns true so this view keeps getting the whole gesture. Each event restores full
     * alpha and cancels pending fade messages, so the badge stays opaque while touched.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        Log.i("RedFloatView", "ontouch");
        rawX = (int) event.getRawX();
        rawY = (int) event.getRawY();

        halfWidth = floatView.getMeasuredWidth() / 2;
        halfHeight = floatView.getMeasuredHeight() / 2;

        Log.v("RedFloatView", "xInView>>>" + halfWidth + ",yInView>>>" + halfHeight + ", yInScreen = " + rawY);
        Log.i("RedFloatView", "xInScreen = " + rawX + "; yInScreen = " + rawY);
        handler.removeMessages(3);
        handler.removeMessages(2);
        View view = getCurrView();
        if (view != null) {
            view.setAlpha(1);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.i("RedFloatView", "action_down");
                Log.i("RedFloatView", "xInView = " + halfWidth + "; yInView = " + halfHeight);
                downRawX = rawX;
                downRawY = rawY;
                downTime = System.currentTimeMillis();
                Log.i("RedFloatView", "startTime = " + downTime);
                Log.i("RedFloatView", "开启线程");
                break;

            case MotionEvent.ACTION_MOVE:
                Log.i("RedFloatView", "action_move");
                updateLayoutPosition();
                break;

            case MotionEvent.ACTION_UP:
                Log.i("RedFloatView", "action_up");
                upTime = System.currentTimeMillis();
                // Snaps to the nearer edge and clamps y between the status bar and the screen
                // height minus 1.8 half-heights. Example: screen 1080×1920, rawX 700, width 120
                // and half-height 100 give x 960 and at most y 1740.
                if (rawX >= halfScreenWidth && rawX <= screenWidth) {
                    params.x = screenWidth - halfWidth * 2;
                    if (rawY - halfHeight > getStatusBarHeight()) {
                        params.y = rawY - halfHeight;
                    } else {
                        params.y = getStatusBarHeight();
                        rawY = getStatusBarHeight();
                    }
                    if (params.y > screenHeight - 1.8 * halfHeight) {
                        params.y = (int) (screenHeight - 1.8 * halfHeight);
                    }
                    windowManager.updateViewLayout(this, params);
                    edgeSide = 2;
                } else if (rawX < halfScreenWidth && rawX >= 0) {
                    params.x = 0;
                    if (rawY - halfHeight > getStatusBarHeight()) {
                        params.y = rawY - halfHeight;
                    } else {
                        params.y = getStatusBarHeight();
                        rawY = getStatusBarHeight();
                    }
                    if (params.y > screenHeight - 1.8 * halfHeight) {
                        params.y = (int) (screenHeight - 1.8 * halfHeight);
                    }
                    windowManager.updateViewLayout(this, params);
                    edgeSide = 1;
                }
                // A release within 10 px of the down point counts as a tap. Both edge cases only
                // log here.
                if (rawX - downRawX < 10 && rawY - downRawY < 10) {
                    switch (edgeSide) {
                        case 0:
                            break;
                        case 1:
                        case 2:
                            break;
                    }
                    Log.d("RedFloatView", "onTouchEvent: " + edgeSide);
                }
                break;

        }
        return true;
    }

    public void setParams(WindowManager.LayoutParams params) {
        this.params = params;
    }

    /**
     * Moves the window to the y that getYForRatio gives for the ratio. While the view is attached,
     * a failed layout update is only printed.
     */
    public void setPostion(float ratio) {
        if (params != null) {
            params.y = getYForRatio(ratio);
            if (!detached) {
                try {
                    windowManager.updateViewLayout(this, params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows the badge on success and on failure alike, so a failed image load still displays the
     * layout.
     */
    public class ImageLoadListener implements ImageLoadingListener {

        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            Log.d("RedFloatView", "onLoadingFailed");
            show();
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            Log.d("RedFloatView", "onLoadingComplete");
            show();
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    }
}
