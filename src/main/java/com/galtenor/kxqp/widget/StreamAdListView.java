package com.galtenor.kxqp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.ListView;

/**
 * 资讯列表。在首页（inMainPage）里它位于首页的 MainScrollView 中：列表顶部还没滑到标题栏位置
 * （titleBarY）时，滑动交给外层滚动视图；到位后列表自己滚动。
 */
public class StreamAdListView extends ListView {
    /** 是否在首页的资讯流里（在 JrttContentActivity 里为 false） */
    public boolean inMainPage = true;
    private int titleBarY;

    public interface OnTopListener {
        void onTop(boolean isTop);
    }

    public StreamAdListView(Context context) {
        super(context);
    }

    public StreamAdListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitleBarY(int titleBarY) {
        this.titleBarY = titleBarY;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        ViewParent parent = getParent();
        if (inMainPage && parent != null) {
            int[] location = new int[2];
            getLocationOnScreen(location);
            parent.requestDisallowInterceptTouchEvent(location[1] <= titleBarY);
        }
        return super.dispatchTouchEvent(ev);
    }
}
