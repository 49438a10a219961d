package com.galtenor.kxqp.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Picks how many copies of one app to add at once: "-" and "+" around the amount (1 to 10).
 */
public class BatchAddingSameAppView extends LinearLayout {
    private static final int MIN = 1;
    private static final int MAX = 10;

    private final TextView amountView;
    private int amount = MIN;

    public BatchAddingSameAppView(Context context) {
        this(context, null);
    }

    public BatchAddingSameAppView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        TextView minus = button(context, "-");
        amountView = new TextView(context);
        amountView.setGravity(Gravity.CENTER);
        amountView.setTextSize(18);
        amountView.setMinWidth((int) (48 * getResources().getDisplayMetrics().density));
        TextView plus = button(context, "+");
        addView(minus);
        addView(amountView);
        addView(plus);
        minus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setAmount(amount - 1);
            }
        });
        plus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setAmount(amount + 1);
            }
        });
        setAmount(MIN);
    }

    private static TextView button(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(22);
        view.setGravity(Gravity.CENTER);
        int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        view.setLayoutParams(new LayoutParams(size, size));
        return view;
    }

    /** Kept within 1 to 10. */
    public void setAmount(int amount) {
        this.amount = Math.max(MIN, Math.min(MAX, amount));
        amountView.setText(String.valueOf(this.amount));
    }

    public int getAmount() {
        return amount;
    }
}
