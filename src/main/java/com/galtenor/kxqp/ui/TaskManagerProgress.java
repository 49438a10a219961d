/*
 * Draws a ProgressBar as a rounded memory bar in three colours: the OS colour up to a split point,
 * the own colour from there to the progress end, and the remainder colour for the rest of the
 * track. onMeasure sets trackWidth, which onDraw needs. setMyMemory supplies the value that,
 * scaled by getMax, places the split point. The colours are read once from named color resources
 * in the constructor.
 */
package com.galtenor.kxqp.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

import com.galtenor.appmanager.util.ResourceUtil;

public class TaskManagerProgress extends ProgressBar {

    private Context context;
    private Resources resource;
    private String packageName;


    /**
     * Scratch resource id reused for each of the three color lookups.
     */
    private int colorIndex;
    protected int osColor;//系统占用部分颜色
    protected int lastColor;//剩余部分颜色
    protected int myColor;//自身占用部分颜色

    protected int barHeight;//进度条高度
    protected float radius;//两端的圆角半径
    private RectF rect;
    protected Paint paint = new Paint();

    /**
     * 分界线X坐标
     */
    private float splitX;
    /**
     * 端部偏移量
     */
    protected float endInset;
    /**
     * 进度宽度
     */
    protected int progressHeight;
    protected int trackWidth;
    private int myMemory;

    public TaskManagerProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TaskManagerProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        barHeight = dpToPx(15);
        radius = dpToPx(9);
        endInset = dpToPx(18);
        progressHeight = dpToPx(15);

        this.context = context;
        resource = this.context.getResources();
        packageName = this.context.getPackageName();
        colorIndex = ResourceUtil.getColorId(context, "task_os_color");
        osColor = resource.getColor(colorIndex);
        colorIndex = ResourceUtil.getColorId(context, "task_last_color");
        lastColor = resource.getColor(colorIndex);
        colorIndex = ResourceUtil.getColorId(context, "task_my_color");
        myColor = resource.getColor(colorIndex);

        rect = new RectF();
        paint.setAntiAlias(true);
    }

    /**
     * 根据属性测量高度
     */
    private int measureSize(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            int calculatedSize = getPaddingTop() + getPaddingBottom() +
                    Math.max(barHeight, progressHeight);
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(calculatedSize, specSize);
            } else {
                result = calculatedSize;
            }
        }

        return result;
    }

    protected int dpToPx(int dps) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps,
                getResources().getDisplayMetrics());
    }

    /**
     * The split sits at myMemory's share of max along the track, plus endInset. With max 100,
     * myMemory 25, trackWidth 400 and endInset 36, splitX is 136; progress 50 gives 200, so the OS
     * colour covers 0 to 136 and the own colour 136 to 200.
     */
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.save();
        splitX = (myMemory * 1.0f / getMax()) * trackWidth + endInset;
        // Centres the bar vertically within the measured height.
        canvas.translate(getPaddingLeft(), (getHeight() - progressHeight) / 2);
        float scale = getProgress() * 1.0f / getMax();
        int mProgressVal = (int) (trackWidth * scale);
        if (mProgressVal > 0) {
            paint.setStrokeWidth(barHeight);
            if (mProgressVal < splitX) {
                paint.setColor(osColor);
                rect.set(0, 0, mProgressVal, barHeight);
                canvas.drawRoundRect(rect, radius, radius, paint);
            }
            if (mProgressVal > radius && mProgressVal <= splitX) {
                canvas.drawLine(radius, barHeight / 2, mProgressVal, barHeight / 2, paint);
            }
            if (mProgressVal > splitX) {
                paint.setColor(osColor);
                rect.set(0, 0, splitX, barHeight);
                canvas.drawRoundRect(rect, radius, radius, paint);
                canvas.drawLine(radius, barHeight / 2, splitX, barHeight / 2, paint);

                paint.setColor(myColor);
                canvas.drawLine(splitX, barHeight / 2, mProgressVal, barHeight / 2, paint);
            }
        }
        // The remainder starts endInset before the progress end and is drawn last, so its rounded
        // start overlaps the coloured part.
        float newProgress = mProgressVal - endInset;
        paint.setColor(lastColor);
        paint.setStrokeWidth(progressHeight);
        // At zero progress the whole track is drawn as one remainder rounded rectangle.
        if (mProgressVal == 0) {
            rect.set(mProgressVal, 0, trackWidth, barHeight);
        } else {
            canvas.drawLine(newProgress, barHeight / 2, trackWidth - radius, barHeight / 2, paint);
            rect.set(newProgress, 0, trackWidth, barHeight);
        }
        canvas.drawRoundRect(rect, radius, radius, paint);

        canvas.restore();
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), measureSize(heightMeasureSpec));
        trackWidth = getMeasuredWidth() - getPaddingRight() - getPaddingLeft();
    }

    /**
     * The fraction is truncated, and no invalidate is called, so the new split only appears on the
     * next draw.
     */
    public void setMyMemory(float memory) {
        this.myMemory = (int) memory;
    }
}
