/*
 * Swaps two views behind a shrink-and-grow animation of a third view: the target scales from 1.0
 * to 0.2 over 150 ms, the visibilities switch at the smallest point, then it scales back to 1.0
 * over another 150 ms. The optional listener runs after the second half ends, about 300 ms after
 * the call.
 */
package com.galtenor.appmanager.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import com.galtenor.kxqp.widget.AnimEndListener;

/**
 * 带有动画效果的view的转换
 */
public class ViewSwapAnimUtil {

    /**
     * 带有缩放动画效果的view切换
     */
    public static void animateViewSwap(View viewGone, View viewVisible, View target) {
        animateViewSwap(viewGone, viewVisible, target, null);
    }

    public static void animateViewSwap(View viewGone, View viewVisible, View target,
                                       AnimEndListener listener) {
        // Without a target nothing animates, neither view changes visibility and the listener is
        // not called.
        if (target == null) {
            return;
        }
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(target, "scaleX", 1.0f, 0.2f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(target, "scaleY", 1.0f, 0.2f);
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(scaleX).with(scaleY);
        animatorSet.setDuration(150).start();
        // Added after start(), which still works because the end callback arrives on a later
        // frame.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Either view may be null and is then left alone.
                if (viewGone != null) {
                    viewGone.setVisibility(View.GONE);
                }
                if (viewVisible != null) {
                    viewVisible.setVisibility(View.VISIBLE);
                }
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(target, "scaleX", 0.2f, 1.0f);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(target, "scaleY", 0.2f, 1.0f);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.play(scaleX).with(scaleY);
                animatorSet.setDuration(150).start();
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (listener != null) {
                            listener.onAnimEnd();
                        }
                    }
                });
            }
        });
    }
}
