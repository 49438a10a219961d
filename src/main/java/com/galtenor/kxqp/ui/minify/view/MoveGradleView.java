package com.galtenor.kxqp.ui.minify.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * Base of the home grids whose tiles are moved by dragging (the minify grid OuterGridView and
 * the tiled grid CustomGridView). It gives the touch position on the screen, which places the
 * floating copy of the dragged tile: prepareTouch takes the grid's place on the screen when a
 * touch begins, the getTouchRaw methods add it to the event's position.
 */
public class MoveGradleView extends GridView {
    private final int[] screenLocation = new int[2];

    public MoveGradleView(Context context) {
        super(context);
    }

    public MoveGradleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MoveGradleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Takes the grid's current place on the screen; call when a touch begins. */
    protected void prepareTouch() {
        getLocationOnScreen(screenLocation);
    }

    /** X of the touch on the screen. */
    protected int getTouchRawX(MotionEvent event) {
        return screenLocation[0] + (int) event.getX();
    }

    /** Y of the touch on the screen. */
    protected int getTouchRawY(MotionEvent event) {
        return screenLocation[1] + (int) event.getY();
    }
}
