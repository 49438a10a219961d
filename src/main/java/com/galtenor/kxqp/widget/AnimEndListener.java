package com.galtenor.kxqp.widget;

/**
 * 动画（或刷新）结束时的回调
 */
public interface AnimEndListener {
    void onAnimEnd();
}
