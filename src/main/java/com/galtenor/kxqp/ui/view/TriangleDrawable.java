/*
 * Draws a solid, anti-aliased triangle that fills the drawable's bounds, in the color given at
 * construction. It points up for Gravity.TOP and down for Gravity.BOTTOM. Color and direction are
 * fixed once built, and each draw rebuilds the path from the current bounds.
 */
package com.galtenor.kxqp.ui.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;

public class TriangleDrawable extends Drawable {
    private Paint paint = new Paint();
    private final int direction;
    private final PaintFlagsDrawFilter drawFilter;
    private Path path;
    private Rect bounds;

    /**
     * 通过传入的颜色和方向， 绘制三角形
     * 如果传入的方向方向不正确，则不会画出三角
     *
     * @param color         三角型的颜色值
     * @param direction     三角型的反向， for example Gravity.TOP
     */
    public TriangleDrawable(int color, int direction) {
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // Sets anti-alias and bitmap filtering on every paint drawn through a canvas that carries
        // this filter, and clears no flags.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        this.direction = direction;
    }


    @Override
    public void draw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);
        String text;

        bounds = getBounds();

        this.path = new Path();
        if(bounds==null){
            text="rectf==null";
        }else {
            // The apex sits at the middle of the top edge. For bounds left 0, top 0, right 20,
            // bottom 10, the points are (10,0), (0,10) and (20,10). Integer division rounds the
            // middle down for odd widths.
            if (direction == Gravity.TOP) {
                path.moveTo((bounds.left + bounds.right) / 2, bounds.top);
                path.lineTo(bounds.left, bounds.bottom);
                path.lineTo(bounds.right,bounds.bottom);
            } else if (direction == Gravity.BOTTOM) {
                path.moveTo((bounds.left + bounds.right) / 2, bounds.bottom);
                path.lineTo(bounds.left, bounds.top);
                path.lineTo(bounds.right, bounds.top);
            }
            // With any other direction the path stays empty, so nothing is painted but the log
            // lines still run.
            canvas.drawPath(path, paint);
            Log.v("TriangleDrawable", "color:"+paint.getColor());
            text="left:"+bounds.left+" right:"+bounds.right+"  bottom:"+bounds.bottom;
        }

        Log.v("TriangleDrawable", text);
    }

    @Override
    public void setAlpha(int i) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

}
