package com.galtenor.kxqp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.webkit.WebView;

/**
 * 资讯频道的 H5 页面。滚动时报告到底/到顶/滚动中；用户点按后 openCpuDetail 为 true，
 * 由此打开的链接交给 CpuAdDetailActivity（JrttChannelFragment 用后清回 false）。
 */
public class StreamWebView extends WebView {
    /** 是否在首页的资讯流里（在 JrttContentActivity 里为 false） */
    public boolean inMainPage = true;
    public boolean openCpuDetail;
    private OnPageScrollListener pageScrollListener;
    private float downX;
    private float downY;

    public interface OnPageScrollListener {
        void onPageEnd(int scrollX, int scrollY, int oldX, int oldY);

        void onPageTop(int scrollX, int scrollY, int oldX, int oldY);

        void onScrollChanged(int scrollX, int scrollY, int oldX, int oldY);
    }

    public StreamWebView(Context context) {
        super(context);
    }

    public StreamWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangeListener(OnPageScrollListener listener) {
        this.pageScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (pageScrollListener == null) {
            return;
        }
        float contentHeight = getContentHeight() * getScale();
        if (contentHeight - (getHeight() + getScrollY()) <= 1) {
            pageScrollListener.onPageEnd(l, t, oldl, oldt);
        } else if (getScrollY() == 0) {
            pageScrollListener.onPageTop(l, t, oldl, oldt);
        } else {
            pageScrollListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - downX) < slop && Math.abs(event.getY() - downY) < slop) {
                    openCpuDetail = true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }
}
