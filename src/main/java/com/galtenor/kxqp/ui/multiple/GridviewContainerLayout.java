package com.galtenor.kxqp.ui.multiple;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Holds a CustomGridView's container. It carries the flag that asks the grid to scroll the main
 * view to the row where an app was just added; the grid clears it once it has scrolled.
 */
public class GridviewContainerLayout extends LinearLayout {
    private boolean needScrollToAddPosition;

    public GridviewContainerLayout(Context context) {
        super(context);
    }

    public GridviewContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isNeedScrollToAddPosition() {
        return needScrollToAddPosition;
    }

    public void setNeedScrollToAddPosition(boolean needScrollToAddPosition) {
        this.needScrollToAddPosition = needScrollToAddPosition;
    }
}
