package com.galtenor.kxqp.yingyongbao.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal download progress bar: a track with the done part filled from the left.
 */
public class DownProgress extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint donePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int max = 100;
    private int progress;

    public DownProgress(Context context) {
        super(context);
        init();
    }

    public DownProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Back to an empty bar in the default (blue) colours.
     */
    public void init() {
        max = 100;
        progress = 0;
        trackPaint.setColor(Color.parseColor("#DDDDDD"));
        donePaint.setColor(Color.parseColor("#2F80ED"));
        invalidate();
    }

    public void setBgBlueDrawable(Context context) {
        donePaint.setColor(Color.parseColor("#2F80ED"));
        invalidate();
    }

    public void setBgGreenDrawable(Context context) {
        donePaint.setColor(Color.parseColor("#27AE60"));
        invalidate();
    }

    public void setProgress(int max, int progress) {
        this.max = max <= 0 ? 100 : max;
        this.progress = Math.max(0, Math.min(progress, this.max));
        invalidate();
    }

    public void updateProgress(int max, int progress) {
        setProgress(max, progress);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        canvas.drawRect(0, 0, w, h, trackPaint);
        canvas.drawRect(0, 0, w * (float) progress / max, h, donePaint);
    }
}
