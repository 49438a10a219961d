/*
 * Covers its area with a translucent dark layer and clears one circle out of it so the screen
 * below shows through, with an inflated tip panel and a small triangle placed under the circle.
 * setRectF supplies the rectangle that onDraw clears and onTouchEvent tests, so it is expected
 * before the view is drawn or touched. Each call to it also moves the triangle and the panel. A
 * press inside that rectangle goes to the CircleClickListener, and a tap on the panel's text
 * starts SelectActivity and hides the guide.
 */
package com.galtenor.kxqp.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtenor.kxqp.cleanmaster.ui.SelectActivity;
import com.galtenor.kxqp.R;
import com.galtenor.appmanager.util.DensityUtil;
import com.galtenor.appmanager.util.ResourceUtil;

/**
 * 引导图，暗处半透明，高亮处透明
 */
public class GuideCircleView extends FrameLayout {

    /**
     * Clearing paint: onDraw puts init's CLEAR xfermode on it before drawing, so whatever it draws
     * erases the dark background.
     */
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PorterDuffXfermode xfermode;

    private RectF circleRect;
    CircleClickListener circleClickListener;
    private Context context;

    private LinearLayout contentLayout;
    private View triangleView;
    private View rootView;

    public GuideCircleView(Context context) {
        this(context, null);
    }

    public GuideCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuideCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // 设置颜色
        this.setBackgroundColor(Color.parseColor("#99000000"));
        // 关闭硬件加速
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // 设置Xfermode
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        this.context = context;

        // Inflating with this view as root attaches the layout as a child of the guide, so the
        // panel is drawn over the dark layer; the returned view is the guide itself, which is why
        // the lookups below search it.
        rootView = LayoutInflater.from(this.context).inflate(R.layout.guide_new_wechat_clean, this);
        contentLayout = rootView.findViewById(R.id.guide_new_wechat_clean);
        triangleView = rootView.findViewById(R.id.triangle_view);
        // 设置小三角形
        TriangleDrawable drawable = new TriangleDrawable(Color.parseColor("#ffffff"), Gravity.TOP);

        // setBackground exists from API 16; older releases take the same drawable through
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            triangleView.setBackground(drawable);
        } else {
            triangleView.setBackgroundDrawable(drawable);
        }
        TextView textView = rootView.findViewById(R.id.try_new_wechat_clean);
        // Opens WeChat clean (SelectActivity, its entry screen) with the stored context, then hides
        // the guide. The view stays attached and is only set to GONE.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GuideCircleView.this.context.startActivity(new Intent(GuideCircleView.this.context, SelectActivity.class));
                setVisibility(GONE);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw paints the dark background first, and the CLEAR arc then wipes those
        // pixels; this relies on the software layer set in init.
        super.onDraw(canvas);
        paint.setXfermode(xfermode);
        paint.setAntiAlias(true);
        // A full 360-degree sweep with useCenter true fills the oval inscribed in circleRect, so a
        // non-square rectangle clears an ellipse.
        canvas.drawArc(circleRect, 0, 360, true, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int actionMasked = event.getActionMasked();
        Log.d("GuideCircleView", "onTouchEvent: actionMasked=" + actionMasked);
        if (actionMasked == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            float y = event.getY();
            Log.d("GuideCircleView", "onTouchEvent: x=" + x + ", y=" + y);
            // The test uses the bounding rectangle with strict bounds, so taps in its corners
            // outside the circle count and taps exactly on an edge do not; only ACTION_DOWN is
            // checked, so the listener fires once per press.
            boolean click = x > circleRect.left && x < circleRect.right && y > circleRect.top && y < circleRect.bottom;
            if (click && circleClickListener != null) {
                circleClickListener.onCircleClick();
            }
        }
        // The listener does not consume the event; FrameLayout's own handling decides the return
        // value.
        return super.onTouchEvent(event);
    }

    public void setCircleClickListener(CircleClickListener circleClickListener) {
        this.circleClickListener = circleClickListener;
    }

    public interface CircleClickListener {
        void onCircleClick();
    }

    /**
     * Keeps the given rectangle and places the triangle: topMargin puts its top at the rectangle's
     * bottom, and rightMargin is the distance from the circle's centre to the screen's right edge
     * less half of 7dp. Example: screen 1080px, left 900, width 100 gives centre 950 and f = 130;
     * with 7dp = 21px the margin is (int)(130 - 10.5) = 119.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setRectF(RectF rectF) {
        circleRect = rectF;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) triangleView.getLayoutParams();
        layoutParams.topMargin = (int) circleRect.bottom;
        float f = ResourceUtil.getScreenWidth(context) - (circleRect.left + circleRect.width() / 2.0f);
        int viewWidth = triangleView.getWidth();
        int j = DensityUtil.dipToPx(context, 7);
        Log.d("GuideCircleView", "setRectF:triangleViewWidth=" + (viewWidth / 2) + ", ?=" + j);
        layoutParams.rightMargin = (int) (f - j / 2.0);
        // Aligning the triangle to the end makes the right margin, measured from the screen's
        // right edge, set its horizontal place.
        layoutParams.gravity = Gravity.END;
        triangleView.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams contentLayoutParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();

        Log.d("GuideCircleView", "init: mRectF=" + circleRect);
        if (circleRect != null) {
            Log.d("GuideCircleView", "init: mRectF.bottom=" + circleRect.bottom);
            // The panel is pinned to the end with a fixed 6dp right margin; only the triangle
            // follows the circle horizontally.
            contentLayoutParams.rightMargin = DensityUtil.dipToPx(context, 6);
            contentLayoutParams.gravity = Gravity.END;
        }
        contentLayout.setLayoutParams(contentLayoutParams);
        // Redraws so onDraw clears the new rectangle.
        invalidate();
    }


}
