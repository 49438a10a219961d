package com.galtenor.kxqp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The home screen's scroll container; it reports scrolling to the fragment's ScrollCallback.
 */
public class MainScrollView extends ScrollView {
    private MainFragment.ScrollCallback scrollCallback;
    private OnStateChangeListener stateListener;
    /** Scrolled to the end: the content below the grids (the stream) has reached the top. */
    private boolean atTop;

    /** Told when the lower content reaches or leaves the top, and so whether this view still scrolls itself. */
    public interface OnStateChangeListener {
        void onTopStateChanged(boolean isTop);

        void onInterceptStateChanged(boolean intercept);
    }

    public MainScrollView(Context context) {
        super(context);
    }

    public MainScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setScrollCallback(MainFragment.ScrollCallback callback) {
        scrollCallback = callback;
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        stateListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollCallback != null) {
            scrollCallback.onScrollChanged(this, l, t, oldl, oldt);
        }
        boolean top = !canScrollVertically(1);
        if (top != atTop) {
            atTop = top;
            if (stateListener != null) {
                stateListener.onTopStateChanged(top);
                stateListener.onInterceptStateChanged(!top);
            }
        }
    }
}
