package com.galtenor.kxqp.ui.minify.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The inner frame of the minify grid: shown over the screen content, it holds the apps of the
 * group that was opened.
 */
public class InnerCellView extends FrameLayout {

    /** Implemented by the grid that opens the inner frame. */
    public interface CellCallback {
    }

    private final List<GaltenorAppInfo> appList = new ArrayList<>();

    public InnerCellView(Context context) {
        super(context);
    }

    public void setAppList(List<GaltenorAppInfo> list) {
        appList.clear();
        if (list != null) {
            appList.addAll(list);
        }
        refresh();
    }

    public void show() {
        setVisibility(View.VISIBLE);
        refresh();
    }

    public void refresh() {
        requestLayout();
        invalidate();
    }
}
