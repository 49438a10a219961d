package com.galtenor.kxqp.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * 资讯流各频道页的 ViewPager
 */
public class CustomNullViewPager extends ViewPager {

    public CustomNullViewPager(Context context) {
        super(context);
    }

    public CustomNullViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
