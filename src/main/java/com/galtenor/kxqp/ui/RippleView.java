package com.galtenor.kxqp.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.galtenor.kxqp.ui.listener.StartAnimationListener;

/**
 * Background of the launch animation window: a circle that grows from the tapped icon until it
 * covers the view (then the listener's onAnimationStart), and shrinks back to that point when the
 * animation is finished (then onAnimationEnd).
 */
public class RippleView extends View {
    private static final long DURATION_MS = 300;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private StartAnimationListener listener;
    private float centerX, centerY;
    private float radius;
    private ValueAnimator animator;

    public RippleView(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
    }

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void setStartAnimationLister(StartAnimationListener listener) {
        this.listener = listener;
    }

    /** Grows the circle from (x, y); onAnimationStart follows once it covers the view. */
    public void startRipple(int x, int y) {
        centerX = x;
        centerY = y;
        animate(0, maxRadius(), true);
    }

    /** Covers the view at once, without animation and without callbacks. */
    public void skipRipple() {
        cancel();
        radius = maxRadius();
        invalidate();
    }

    /** Shrinks the circle back to its centre; onAnimationEnd follows. */
    public void finishAnimation() {
        animate(radius > 0 ? radius : maxRadius(), 0, false);
    }

    private float maxRadius() {
        float w = Math.max(centerX, getWidth() - centerX);
        float h = Math.max(centerY, getHeight() - centerY);
        float r = (float) Math.hypot(w, h);
        return r > 0 ? r : Math.max(getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels) * 1.5f;
    }

    private void cancel() {
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
    }

    private void animate(float from, float to, final boolean opening) {
        cancel();
        animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(DURATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                radius = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
                if (listener == null) {
                    return;
                }
                if (opening) {
                    listener.onAnimationStart();
                } else {
                    listener.onAnimationEnd();
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (radius > 0) {
            canvas.drawCircle(centerX, centerY, radius, paint);
        }
    }
}
