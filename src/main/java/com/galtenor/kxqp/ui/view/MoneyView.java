/*
 * Draws a price string with the part before the decimal point in a 22sp paint and the point and
 * decimals in an 18sp paint, on one baseline. initPaints splits the text, sets bigLength to the
 * integer part's length plus one, and measures bounds that onMeasure and onDraw then read, so
 * setMenoy reruns it whenever the text changes. Both paints take their colour from the
 * "pay_but_bg" colour resource, looked up by name.
 */
package com.galtenor.kxqp.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.galtenor.appmanager.util.DensityUtil;

public class MoneyView extends View {

    private String priceText = "￥68.00";

    private Paint bigPaint,smallPaint;
    private Context context;
    private Rect bigBounds,smallBounds;
    private int textHeight;
    /**
     * Integer part's length plus one, so it counts the '.'; for "￥68.00" it is 4 and onDraw's big
     * run is chars 0 to 3.
     */
    private int bigLength;
    private int smallLength;

    public MoneyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MoneyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaints();
    }

    private void initPaints() {
        Resources resources = this.getResources();
        bigPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int id = getResources().getIdentifier("pay_but_bg", "color", context.getPackageName());
        bigPaint.setColor(resources.getColor(id));
        bigPaint.setStrokeWidth(3);
        bigPaint.setTextSize(DensityUtil.sp2px(context,22));
        bigPaint.setTextAlign(Paint.Align.LEFT);
        // The price must split into exactly two parts on '.'. Otherwise the whole price is drawn at
        // the large size and nothing small follows it.
        String[] split = priceText.split("\\.");

        if (split.length != 2) {
            bigLength = priceText.length() + 1;
            bigPaint.getTextBounds(priceText,0,priceText.length(),bigBounds);
            return;
        }
        String big = split[0];
        String small = split[1];
        bigLength = big.length() + 1;
        smallLength = small.length();
        if (bigLength <= 0 || smallLength <= 0) {
            return;
        }

        //textBounds包含了文字的四至信息。
        bigBounds = new Rect();
        smallBounds = new Rect();
        // bigBounds covers the whole price at 22sp, which onMeasure uses as the wrap width even
        // though the decimals are drawn smaller.
        bigPaint.getTextBounds(priceText,0,priceText.length(),bigBounds);
        Log.d("MoneyView","menoy.length():"+priceText.length());
        Log.d("MoneyView","bounds:"+bigBounds.width());
        Paint.FontMetricsInt fmi = bigPaint.getFontMetricsInt();
        // Height from font metrics top to bottom, used as the wrap height.
        textHeight = fmi.bottom-fmi.top;
        // smallBounds measures the integer part plus the '.' at the big size, e.g. "￥68." for
        // "￥68.00"; onDraw starts the small text at that width.
        bigPaint.getTextBounds(priceText,0,bigLength,smallBounds);

        smallPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        smallPaint.setColor(resources.getColor(id));
        smallPaint.setStrokeWidth(3);
        smallPaint.setTextSize(DensityUtil.sp2px(context,18));
        smallPaint.setTextAlign(Paint.Align.LEFT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The big run stops before the '.', and the small run begins at it, so the point is drawn
        // small. Both share a baseline half the big text's height above the view's bottom.
        canvas.drawText(priceText, 0, bigLength-1, 0, getMeasuredHeight()-bigBounds.height()/2, bigPaint);
        Log.d("MoneyView","big:"+bigLength);
        canvas.drawText(priceText,bigLength-1,priceText.length(),smallBounds.width(),getMeasuredHeight()-bigBounds.height()/2,smallPaint);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int mWith = 0;
        int mHeight = 0;
        // Only AT_MOST sides are sized from the text; a side in another mode keeps its spec size,
        // or the text size when that size is 0. With neither side AT_MOST the size from super
        // stands.
        if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
            mWith = bigBounds.width();
            mHeight = textHeight;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            mHeight = heightSize == 0 ? textHeight : heightSize;
            mWith = bigBounds.width();
        } else if (heightMode == MeasureSpec.AT_MOST) {
            mWith =  widthSize == 0 ? bigBounds.width() : widthSize;
            mHeight = textHeight;
        } else {
            return;
        }
        setMeasuredDimension(mWith, mHeight);
    }

    /**
     * Rebuilds the paints and bounds for the new text.
     */
    public void setMenoy(String menoy) {
        this.priceText = menoy;
        initPaints();
    }
}
