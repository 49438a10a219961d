package com.galtenor.kxqp.pay.multi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtenor.kxqp.res.AppResources;

/**
 * 多开购买页顶部的标签栏：一排可横向滑动的标签，选中的标签处于 selected 状态，
 * 点击标签回调 OnItemClickListener，翻页时随页码滚动。
 */
public class TabHorizontalScrollView extends HorizontalScrollView {

    public interface OnItemClickListener {
        void onClick(View view, int position);
    }

    private final LinearLayout tabContainer;
    private OnItemClickListener onItemClickListener;
    private int tabWidth;

    public TabHorizontalScrollView(Context context) {
        this(context, null);
    }

    public TabHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Builds count tabs; at most three share the given width, more tabs scroll.
     */
    public void setTabs(int count, int width) {
        tabContainer.removeAllViews();
        if (count <= 0) {
            return;
        }
        tabWidth = width / Math.min(count, 3);
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setText(getContext().getString(AppResources.StringRes.multi_tab_title, i + 1));
            tab.setTextColor(getResources().getColorStateList(AppResources.ColorRes.multi_tab_text));
            tab.setBackgroundResource(AppResources.DrawableRes.multi_tab_bg);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentIndex(position);
                    if (onItemClickListener != null) {
                        onItemClickListener.onClick(v, position);
                    }
                }
            });
            tabContainer.addView(tab, new LinearLayout.LayoutParams(tabWidth,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
        setCurrentIndex(0);
    }

    public void setCurrentIndex(int index) {
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            tabContainer.getChildAt(i).setSelected(i == index);
        }
        smoothScrollTo(Math.max(0, (index - 1) * tabWidth), 0);
    }

    /**
     * Selects the tab of the page the pager moved to; direction is -1 (backwards) or 1 (forwards).
     */
    public void scrollToPosition(int position, int direction) {
        setCurrentIndex(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }
}
