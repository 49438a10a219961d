package com.galtenor.kxqp.ui.listener;

/**
 * Told by RippleView when the opening ripple has covered the screen (onAnimationStart: the
 * launch views may show) and when the closing ripple is over (onAnimationEnd).
 */
public interface StartAnimationListener {
    void onAnimationStart();

    void onAnimationEnd();
}
