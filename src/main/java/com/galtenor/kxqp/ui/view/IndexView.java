/*
 * Vertical index strip that draws its letters, by default one CJK character, A to Z and '#', in
 * equal-height rows and reports which row a finger is on. onMeasure splits the height into
 * itemHeight per letter, and both drawing and touch mapping use that value, so the view must be
 * measured before touches map to rows. Touches are handled whole in dispatchTouchEvent, which
 * reports letter changes and release to OnIndexListener.
 */
package com.galtenor.kxqp.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class IndexView extends View {
	private OnIndexListener listener;
	private char[] indexLetters = new char[] {'热','A','B','C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K',
			'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W',
			'X', 'Y', 'Z','#'};
	private int viewHeight, viewWidth, itemHeight;
	private int textColor = Color.parseColor("#000000"), textSize = 13;
	private char chosenLetter;
	
	public IndexView(Context context) {
		this(context, null);
	}

	public IndexView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public IndexView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawLetters(canvas);

	}

	private void drawLetters(Canvas canvas) {

		Paint mPaint = new Paint();
		mPaint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < indexLetters.length; i++) {
			mPaint.setColor(textColor);
			// Chinese characters are drawn 2dp smaller than textSize.
			mPaint.setTextSize(dipToPx(isChineseChar(indexLetters[i]) ? textSize-2 : textSize));
			// The baseline centres the text height in its row: with itemHeight 20px and 13px text,
			// row 0 gets y = 20 - (20 - 13) / 2 = 16.5.
			canvas.drawText(indexLetters, i, 1, viewWidth / 2, (i + 1) * itemHeight - (itemHeight - mPaint.getTextSize()) / 2, mPaint);

		}
	}
	public static boolean isChineseChar(char c) {
		String s = String.valueOf(c);
		// Matches a single character in the CJK unified range U+4E00 to U+9FA5.
		return s.matches("[\u4E00-\u9FA5]");
	}

	protected int dipToPx(int dipValue) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int index;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			float y = event.getY();
			if (y < 0)
				y = 0;
			// Rows map from y by plain division; a y above the strip clamps to row 0 and one past
			// its end to the last row. Example: itemHeight 20 and y 415 give row 20, which is 'T'
			// in the default array.
			index = (int) (y / itemHeight);
			if (indexLetters.length > 0 && index >= indexLetters.length)
				index = indexLetters.length - 1;
			chosenLetter = indexLetters[index];
			if (listener != null)
				listener.onLetterChanged(chosenLetter, index);
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			float y2 = event.getY();
			if (y2 < 0)
				y2 = 0;
			index = (int) (y2 / itemHeight);
			if (indexLetters.length > 0 && index >= indexLetters.length)
				index = indexLetters.length - 1;
			char letter = indexLetters[index];
			// During a drag the listener is told only when the row's letter changes.
			if (letter != chosenLetter) {
				chosenLetter = letter;
				if (listener != null)
					listener.onLetterChanged(chosenLetter, index);
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Release or cancel clears the chosen letter to 0 before onTouchUp.
			chosenLetter = 0;
			invalidate();
			if(listener != null)
				listener.onTouchUp(); 
			break;
		}
		// Returning true for every event keeps the whole gesture in this view, and since super is
		// not called, onTouchEvent is not reached.
		return true;
	}

	public void setTextColor(int color) {
		textColor = color;
	}

	public void setmListener(OnIndexListener listener) {
		this.listener = listener;
	}

	public void setChosenLetter(char chosen) {
		chosenLetter = chosen;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int wm = MeasureSpec.getMode(widthMeasureSpec);
		int hm = MeasureSpec.getMode(heightMeasureSpec);
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);
		// Integer division drops the remainder, so with height 565 and 28 letters rows are 20px
		// and the last 5px hold no letter; touches there clamp to the last one.
		itemHeight = viewHeight / indexLetters.length;

	}
	
	/**
	 * itemHeight is recomputed only in onMeasure, so an array of a different length needs a new
	 * measure pass before rows line up.
	 */
	public void setIndexs(char[] indexs) {
		indexLetters = indexs;
	}
	
	public interface OnIndexListener {
		public abstract void onLetterChanged(char letter, int index);
		public abstract void onTouchUp();
	}
}
