package com.galtenor.kxqp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that grows to show all its items, for use inside a ScrollView.
 */
public class CustomGridViewExt extends GridView {

    public CustomGridViewExt(Context context) {
        super(context);
    }

    public CustomGridViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomGridViewExt(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
