/*
 * Draws a translucent dark layer and, for each GuideBean in the list, clears a circle, rounded
 * rectangle or bitmap-shaped area, then places an arrow bitmap beside it and up to two tip bitmaps
 * relative to the arrow. Beans are built with GuideBean's chained setters and handed over with
 * setGuideBeanList. onDraw and onTouchEvent both walk that list in order and read each bean's
 * circleRect, so every bean needs one. A press inside a bean's rectangle calls that bean's
 * GuideClickListener.
 */
package com.galtenor.kxqp.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.galtenor.appmanager.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导图，暗处半透明，高亮处透明
 */
public class GuideView extends FrameLayout {

    /**
     * Clearing paint: onDraw sets the CLEAR xfermode on it before each shape, so whatever it draws
     * erases the dark background.
     */
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PorterDuffXfermode xfermode;
    private final Context context;
    /**
     * Plain paint for arrows and tips, so they are drawn on top instead of being erased.
     */
    private Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<GuideBean> guideBeans = new ArrayList<>();
    private int initialMode = 3;
    private int initialLimit = 11;

    public GuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        // 设置颜色
        this.setBackgroundColor(Color.parseColor("#99000000"));
        // 关闭硬件加速
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // 设置Xfermode
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // With no beans only the dark background is drawn.
        if (guideBeans.size() <= 0) {
            return;
        }

        for (int i = 0; i < guideBeans.size(); i++) {

            GuideBean guideBean = guideBeans.get(i);

            RectF circleRect = guideBean.circleRect;
            Bitmap arrowBitmap = guideBean.arrowBitmap;
            // 10 表示提示内容画在箭头上方
            boolean reverse = guideBean.reverseFlag == 10;
            int arrowPosition = guideBean.arrowPosition;
            paint.setXfermode(xfermode);
            paint.setAntiAlias(true);

            // shapeType picks the cleared shape: 22 stretches shapeBitmap into circleRect and
            // draws it with the clearing paint, 20 clears the inscribed oval, 21 a rounded
            // rectangle with 10dp corners. Any other value clears nothing, though the arrow and
            // tips are still drawn.
            switch (guideBean.shapeType) {
                // 位图
                case 22:
                    if (guideBean.shapeBitmap != null) {
                        canvas.drawBitmap(guideBean.shapeBitmap, null, circleRect, paint);
                    }
                    break;
                // 圆形
                case 20:
                    canvas.drawArc(circleRect, 0, 360, true, paint);
                    break;
                // 圆角矩形
                case 21:
                    canvas.drawRoundRect(circleRect, DensityUtil.dipToPx(this.context, 10f), DensityUtil.dipToPx(this.context, 10f), paint);
                    break;
                default:
                    break;
            }
            int margin;
            // An arrowMargin of 0, the field's default, means 10dp; any other value is used as
            // pixels.
            if (guideBean.arrowMargin == 0) {
                margin = DensityUtil.dipToPx(context, 10);
            } else {
                margin = guideBean.arrowMargin;
            }
            // x and y stay 0 for an unknown arrowPosition or a missing arrow, and the tips below
            // are still placed from them; bitmapHeight likewise stays 0 without an arrow.
            float x = 0f;
            float y = 0f;
            int bitmapWidth = 0;
            int bitmapHeight = 0;
            if (arrowBitmap != null) {
                bitmapWidth = arrowBitmap.getWidth();
                bitmapHeight = arrowBitmap.getHeight();
                // arrowPosition gives the arrow's top-left corner: 4 beside the top-right corner,
                // 0 left of the shape at its vertical centre, 2 right of it at its vertical
                // centre, 3 centred under it. With reverse, cases 4 and 2 lift the arrow by its
                // own height so its bottom sits on that point.
                switch (arrowPosition) {
                    // 右上
                    case 4:
                        x = circleRect.right + margin;
                        y = circleRect.top;

                        if (reverse) {
                            y = y - bitmapHeight;
                        }
                        break;
                    // 左侧
                    case 0:
                        x = circleRect.left - bitmapWidth - margin;
                        y = circleRect.top + circleRect.height() / 2.0f;
                        break;
                    // 右侧
                    case 2:
                        x = circleRect.right + margin;
                        y = circleRect.top + circleRect.height() / 2.0f;
                        if (reverse) {
                            y = y - bitmapHeight;
                        }
                        break;
                    // 下方
                    case 3:
                        // Example: left 100, width 200 and a 40px-wide arrow give x = 100 + 100 -
                        // 20 = 180, centring the arrow under the shape.
                        x = circleRect.left + circleRect.width() / 2.0f - (bitmapWidth >> 1);
                        y = circleRect.bottom + margin;
                        break;
                    default:
                        break;
                }
                canvas.drawBitmap(arrowBitmap, x, y, bitmapPaint);
            }
            Bitmap firstTipBitmap = guideBean.firstTipBitmap;
            if (firstTipBitmap != null) {
                int firstTipBitmapWidth = firstTipBitmap.getWidth();
                int firstTipBitmapHeight = firstTipBitmap.getHeight();
                int screenWidth = DensityUtil.getScreenWidth(this.context);
                // A tip that would run past the screen's right edge moves left to end 5dp short of
                // it. Example: x 900, width 300, screen 1080, 5dp = 15px gives x = 765. The moved
                // x carries over to the second tip.
                if (firstTipBitmapWidth + x > screenWidth) {
                    x = screenWidth - firstTipBitmapWidth - DensityUtil.dipToPx(this.context, 5);
                }
                // The first tip normally starts 16dp below the arrow's bottom; with reverse it
                // ends margin pixels above the arrow's top.
                float y1 = y + bitmapHeight + DensityUtil.dipToPx(this.context, 16f);
                if (reverse) {
                    y1 = y - firstTipBitmapHeight - margin;
                }
                canvas.drawBitmap(firstTipBitmap, x, y1, bitmapPaint);
            }
            Bitmap secondTipBitmap = guideBean.secondTipBitmap;
            if (secondTipBitmap != null) {
                int secondTipBitmapWidth = secondTipBitmap.getWidth();
                int secondTipBitmapHeight = secondTipBitmap.getHeight();
                int screenWidth = DensityUtil.getScreenWidth(this.context);
                if (secondTipBitmapWidth + x > screenWidth) {
                    x = screenWidth - secondTipBitmapWidth - DensityUtil.dipToPx(this.context, 5);
                }
                // The second tip starts right at the arrow's bottom, or with reverse ends at the
                // arrow's top and shifts left by half its width.
                float y2 = y + bitmapHeight;
                if (reverse) {
                    y2 = y - secondTipBitmapHeight;
                    x = x - (secondTipBitmapWidth >> 1);
                }
                canvas.drawBitmap(secondTipBitmap, x, y2, bitmapPaint);
            }
        }


    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int actionMasked = event.getActionMasked();
        Log.d("GuideView", "onTouchEvent: actionMasked=" + actionMasked);
        if (actionMasked == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            float y = event.getY();
            Log.d("GuideView", "onTouchEvent: x=" + x + ", y=" + y);

            if (guideBeans != null) {

                // Every bean is tested, not just the first hit, so overlapping rectangles each
                // fire their listener in list order; points exactly on an edge miss.
                for (int i = 0; i < guideBeans.size(); i++) {
                    GuideBean guideBean = guideBeans.get(i);
                    RectF rectF = guideBean.circleRect;
                    Log.d("GuideView", "onTouchEvent: rectF=" + rectF);
                    boolean click = x > rectF.left && x < rectF.right && y > rectF.top && y < rectF.bottom;
                    if (click) {
                        GuideClickListener guideClickListener = guideBean.clickListener;
                        if (guideClickListener != null) {
                            guideClickListener.onGuideClick();
                        }
                    }
                }

            }


        }
        // Listeners do not consume the press; the return value comes from FrameLayout.
        return super.onTouchEvent(event);
    }


    public interface GuideClickListener {
        void onGuideClick();
    }

    /**
     * Describes one highlighted area; every setter returns this so a bean can be built in one
     * chained expression. Unset ints stay 0, which means the left arrow position, the 10dp default
     * margin, no reverse, and a shape type that clears nothing.
     */
    public static class GuideBean {
        private RectF circleRect;

        private Bitmap arrowBitmap;
        private Bitmap shapeBitmap;

        private Bitmap firstTipBitmap;
        private Bitmap secondTipBitmap;

        private int arrowPosition;
        private int shapeType;
        private int arrowMargin;
        private int reverseFlag;
        private GuideClickListener clickListener;

        public GuideBean setCircleRect(RectF circleRect) {
            this.circleRect = circleRect;
            return this;
        }

        public GuideBean setArrowBitmap(Bitmap arrowBitmap) {
            this.arrowBitmap = arrowBitmap;
            return this;
        }

        public GuideBean setShapeBitmap(Bitmap shapeBitmap) {
            this.shapeBitmap = shapeBitmap;
            return this;
        }

        public GuideBean setFirstTipBitmap(Bitmap firstTipBitmap) {
            this.firstTipBitmap = firstTipBitmap;
            return this;
        }

        public GuideBean setSecondTipBitmap(Bitmap secondTipBitmap) {
            this.secondTipBitmap = secondTipBitmap;
            return this;
        }

        public GuideBean setArrowPosition(int arrowPosition) {
            this.arrowPosition = arrowPosition;
            return this;
        }

        public GuideBean setShapeType(int shapeType) {
            this.shapeType = shapeType;
            return this;
        }

        public GuideBean setArrowMargin(int arrowMargin) {
            this.arrowMargin = arrowMargin;
            return this;
        }

        public GuideBean setReverseFlag(int reverseFlag) {
            this.reverseFlag = reverseFlag;
            return this;
        }

        public GuideBean setClickListener(GuideClickListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        @Override
        public String toString() {
            return "GuideBeanBuilder: mCircleRectF=" + circleRect
                    + ", mArrowPositionType=" + arrowPosition;
        }

    }

    /**
     * The list is kept by reference, so changes the caller makes to it later are seen on the next
     * draw or touch.
     */
    public void setGuideBeanList(List<GuideBean> guideBeans) {
        this.guideBeans = guideBeans;
    }
}
