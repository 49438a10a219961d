package com.galtenor.kxqp.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtenor.kxqp.platforms.AppShortcutGridAdapter;
import com.galtenor.kxqp.res.AppResources;

/**
 * Animations on the tiles of the home grid (AppShortcutGridAdapter): the pulsing "speed"
 * animation of a tile whose app is being installed or started, the result shown when the start
 * ends, and the highlight of the last used app.
 */
public class IconAnimation {
    public static final int STATE_IDLE = 0;
    public static final int STATE_SPEED = 1;
    public static final int STATE_RESULT = 2;
    public static final int STATE_LAST_USE = 3;

    private final Context context;
    private final AppShortcutGridAdapter adapter;
    private int state = STATE_IDLE;
    private boolean installing;
    private boolean running;
    private int result;
    private View speedView;
    private TextView tipView;
    private ObjectAnimator speedAnimator;
    private ValueAnimator lastUseAnimator;

    public IconAnimation(Context context, AppShortcutGridAdapter adapter) {
        this.context = context;
        this.adapter = adapter;
    }

    /** Starts the speed animation on the tile view of the app at position. */
    public void startAnimation(View infoView, int position, TextView tipName) {
        stopSpeedAnimation();
        speedView = infoView;
        tipView = tipName;
        if (infoView == null) {
            return;
        }
        running = true;
        state = STATE_SPEED;
        speedAnimator = ObjectAnimator.ofFloat(infoView, View.ALPHA, 1f, 0.4f);
        speedAnimator.setDuration(500);
        speedAnimator.setRepeatMode(ValueAnimator.REVERSE);
        speedAnimator.setRepeatCount(ValueAnimator.INFINITE);
        speedAnimator.start();
    }

    public void stopSpeedAnimation() {
        if (speedAnimator != null) {
            speedAnimator.cancel();
            speedAnimator = null;
        }
        if (speedView != null) {
            speedView.setAlpha(1f);
        }
    }

    /** The start's result: 1 started, -1 failed. */
    public void setResult(int result) {
        this.result = result;
    }

    /** Shows the result set before on the tile's label. */
    public void showResult() {
        state = STATE_RESULT;
        running = false;
        if (tipView != null) {
            tipView.setText(result == 1 ? AppResources.StringRes.main_launch_ok : AppResources.StringRes.main_launch_failed);
            tipView.setVisibility(View.VISIBLE);
        }
    }

    public int getState() {
        return state;
    }

    /** Takes the speed animation's view off the tile. */
    public void removeSpeedIcon(Context context) {
        stopSpeedAnimation();
        speedView = null;
        if (state == STATE_SPEED) {
            state = STATE_IDLE;
        }
    }

    public void removeAccelerateAnimation() {
        removeSpeedIcon(context);
        running = false;
    }

    /**
     * Highlights the last used tile: it pulses once in size while the "new" point shows; the
     * overlay icon comes back at the end.
     */
    public void startLastUseAnimation(final View itemView, final ImageView newPoint, TextView label,
                                      final ImageView overlayIcon) {
        if (itemView == null) {
            return;
        }
        if (lastUseAnimator != null) {
            lastUseAnimator.cancel();
        }
        state = STATE_LAST_USE;
        running = true;
        lastUseAnimator = ValueAnimator.ofFloat(1f, 1.15f, 1f);
        lastUseAnimator.setDuration(800);
        lastUseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (Float) animation.getAnimatedValue();
                itemView.setScaleX(scale);
                itemView.setScaleY(scale);
            }
        });
        lastUseAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                itemView.setScaleX(1f);
                itemView.setScaleY(1f);
                if (newPoint != null) {
                    newPoint.setVisibility(View.GONE);
                }
                if (overlayIcon != null) {
                    overlayIcon.setVisibility(View.VISIBLE);
                }
                lastUseAnimator = null;
                running = false;
                state = STATE_IDLE;
            }
        });
        lastUseAnimator.start();
    }

    /** Stops every animation and brings the tiles back to rest. */
    public void stop() {
        stopSpeedAnimation();
        if (lastUseAnimator != null) {
            lastUseAnimator.cancel();
            lastUseAnimator = null;
        }
        speedView = null;
        tipView = null;
        running = false;
        state = STATE_IDLE;
    }

    public void setInstalling(boolean installing) {
        this.installing = installing;
    }

    /** The tile being bound should get the last-use highlight: an install of it is under way. */
    public boolean isAnimLastUseItem() {
        return installing;
    }

    /** The last-use highlight may start only when no other animation runs. */
    public boolean canAnimateLastUse() {
        return !running && state != STATE_SPEED;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }
}
