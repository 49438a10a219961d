package com.galtenor.kxqp.customer;

import android.content.Context;
import android.os.Build;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.galtenor.appmanager.util.DensityUtil;
import com.galtenor.appmanager.util.ResourceUtil;

/**
 * 支持展开/收起的TextView
 */
public class ExpandTextView extends TextView {

    private SpannableStringBuilder originalText;
    private ExpandStateListener stateListener;

    /**
     * view的最大宽度，用来测算view最大能展示多少字符
     */
    private int viewWidth = 0;
    /**
     * 收起时最大行数
     */
    private int collapseLines = 10;
    /**
     * 展开
     */
    private SpannableString expandSpanText = null;
    /**
     * 收起
     */
    private SpannableString closeSpanText = null;
    private String expandLabel = "  展开";
    private String closeLabel = "  收起";

    public ExpandTextView(Context context) {
        super(context);
    }

    public ExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    /**
     * Measures text the way the view will wrap it: the view's paint and a width of viewWidth minus
     * horizontal padding. viewWidth starts at 0, so call setViewWidth first or line counts won't
     * match the real view. Line spacing getters exist only from API 16, so older builds use 1x and
     * no extra spacing.
     */
    private Layout buildLayout(String string){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return new StaticLayout(string, getPaint(), viewWidth - getPaddingLeft() - getPaddingRight(), Layout.Alignment.ALIGN_NORMAL, getLineSpacingMultiplier(), getLineSpacingExtra(), false);
        } else {
            return new StaticLayout(string, getPaint(), viewWidth - getPaddingLeft() - getPaddingRight(), Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        }
    }

    /**
     * 添加展开文字
     */
    private void addExpandSpan() {
        expandSpanText = new SpannableString(expandLabel);
        ExpandClickableSpan expandClickableSpan = new ExpandClickableSpan(getContext(), new OnClickListener() {
            @Override
            public void onClick(View v) {
                //展开，最大行数限制去掉
                ExpandTextView.super.setMaxLines(Integer.MAX_VALUE);
                // Rebuilds from the saved copy, because setExpandText may append a newline and the
                // label to the builder it receives.
                SpannableStringBuilder expandBuilder = new SpannableStringBuilder(originalText);
                setExpandText(expandBuilder);
                stateListener.onExpandStateChanged(true);
            }
        });
        //设置可点击部分颜色
        expandSpanText.setSpan(expandClickableSpan, 0, expandLabel.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    }


    /**
     * 添加收起文字
     */
    private void addCloseSpan() {
        closeSpanText = new SpannableString(closeLabel);
        ExpandClickableSpan closeClickableSpan = new ExpandClickableSpan(getContext(), new OnClickListener() {
            @Override
            public void onClick(View v) {
                //收起，限制收起时的最大行数
                ExpandTextView.super.setMaxLines(collapseLines);
                SpannableStringBuilder closeBuilder = new SpannableStringBuilder(originalText);
                setCloseText(closeBuilder);
                stateListener.onExpandStateChanged(false);
            }
        });
        //设置可点击部分颜色
        closeSpanText.setSpan(closeClickableSpan, 0, closeLabel.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    /**
     * 手动设置view的宽度
     */
    public void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }


    public void setSpanText(SpannableStringBuilder text, boolean isExpand) {
        Log.d("ExpandTextView", "setSpanText: isExpand=" + isExpand);
        // Keeps an unmodified copy so every later toggle starts from the full text, not the
        // truncated or labelled one.
        originalText = new SpannableStringBuilder(text);
        if (isExpand) {
            setExpandText(text);
        } else {
            setCloseText(text);
        }
    }

    /**
     * 设置收起状态下的显示
     */
    public void setCloseText(SpannableStringBuilder text) {
        if (expandSpanText == null) {
            addExpandSpan();
        }
        int maxLinesOnShrink = collapseLines;
        SpannableStringBuilder workingText = new SpannableStringBuilder(text);
        boolean isRemoved = false;
        Log.d("ExpandTextView", "setCloseText: workingText=" + workingText);
        //对文字进行截取
        String s1 = workingText.toString();
        Layout layout = buildLayout(s1);

        if (layout.getLineCount() > maxLinesOnShrink) {
            // Drops the line just after the last kept line. Any further overflow is trimmed by the
            // loop below, one character at a time.
            SpannableStringBuilder spannableStringBuilder = workingText.delete(layout.getLineEnd(maxLinesOnShrink - 1),
                    layout.getLineEnd(maxLinesOnShrink));

            //逐个删除末尾字符，直到加上“...展开”后不超过最大行数
            while (buildLayout(spannableStringBuilder.toString() + "..." + expandSpanText).getLineCount() > maxLinesOnShrink) {
                int start = spannableStringBuilder.length() - 1;
                // Stops on empty text so delete is never called with a start of -1.
                if (start == -1) break;
                spannableStringBuilder.delete(start, spannableStringBuilder.length());
            }

            workingText = spannableStringBuilder.append("...");
            isRemoved = true;
        }

        setText(workingText);

        // The expand label is added only when text was cut, so short text shows no link.
        if (isRemoved) {
            //追加可点击小字‘展开’
            append(expandSpanText);
        }
        // ClickableSpan only receives taps when LinkMovementMethod is set.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setExpandStateChange(ExpandStateListener listener) {
        stateListener = listener;
    }

    /**
     * 设置展开状态下的显示
     */
    public void setExpandText(SpannableStringBuilder text) {
        if (closeSpanText == null) {
            addCloseSpan();
        }
        // Calls super so collapseLines stays unchanged for the next collapse; the overridden
        // setMaxLines would overwrite it.
        super.setMaxLines(Integer.MAX_VALUE);
        Layout noCloseSpanStringLine = buildLayout(text.toString());
        Layout sourceStringLine = buildLayout(text + closeLabel);
        // If adding the label would create an extra line, a newline is appended so the label
        // starts on its own line. This changes the caller's builder.
        if (sourceStringLine.getLineCount() > noCloseSpanStringLine.getLineCount()) {
            text = text.append("\n");
        }
        setText(text);
        //追加可点击小字‘收起’
        append(closeSpanText);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Any max-lines setting also becomes the collapsed line limit.
     */
    @Override
    public void setMaxLines(int maxlines) {
        this.collapseLines = maxlines;
        super.setMaxLines(maxlines);
    }


    /**
     * 自定义可点击部分
     */
    class ExpandClickableSpan extends ClickableSpan {
        //处理‘展开’和‘收起’的点击
        View.OnClickListener listener;
        private Context context;

        public ExpandClickableSpan(Context context, OnClickListener listener) {
            this.listener = listener;
            this.context = context;

        }

        @Override
        public void onClick(View widget) {
            if (listener != null) {
                listener.onClick(widget);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            //可点击部分颜色
            ds.setColor(ResourceUtil.getColor(context, "color_4267b2"));
            ds.setTextSize(DensityUtil.dpToPx(context, 14f));
            //可点击文字是否需要添加下划线
            ds.setUnderlineText(false);
        }
    }

    public interface ExpandStateListener {
        void onExpandStateChanged(boolean isExpand);
    }
}
