/*
 * TextView whose clickable spans respond to touch, while touches elsewhere are reported as
 * unhandled. LinkTouchMethod, a shared movement method, maps a touch to a text offset, fires or
 * highlights the ClickableSpan found there and flags the owning view. The view's onTouchEvent
 * clears that flag, lets TextView dispatch through its movement method, then returns the flag. The
 * flag can only be set when LinkTouchMethod is installed as this view's movement method.
 */
package com.galtenor.kxqp.ui.view;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class TextViewFixTouchConsume extends TextView {
    boolean consumeClicks = true; // only report the touch as handled when a link was hit

    public TextViewFixTouchConsume(Context ctx) {
        super(ctx);
    }

    public TextViewFixTouchConsume(Context ctx, AttributeSet as) {
        super(ctx, as);
    }

    public TextViewFixTouchConsume(Context ctx, AttributeSet as, int defStyle) {
        super(ctx, as, defStyle);
    }

    /**
     * Always reports no focusable content, whatever links the text holds.
     */
    @Override
    public boolean hasFocusable() {
        return false;
    }

    public static class LinkTouchMethod extends LinkMovementMethod {
        /**
         * Created on the first getInstance call and then shared by every view that uses it.
         */
        static LinkTouchMethod instance;

        public static LinkTouchMethod getInstance() {
            if (instance == null) {
                instance = new LinkTouchMethod();
            }
            return instance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            // Clicks a ClickableSpan under the touch and marks the owning view as having consumed it
            int action = event.getAction();

            if (action == MotionEvent.ACTION_UP
                    || action == MotionEvent.ACTION_DOWN) {
                // The touch point is converted into layout coordinates: a touch at x 50 with 10 px
                // of left padding and no scroll becomes x 40 before the line and offset lookup.
                int x = (int) event.getX();
                int y = (int) event.getY();

                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);

                if (links.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        links[0].onClick(widget);
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        Selection.setSelection(buffer,
                                buffer.getSpanStart(links[0]),
                                buffer.getSpanEnd(links[0]));
                    }
                    if (widget instanceof TextViewFixTouchConsume) {
                        ((TextViewFixTouchConsume) widget).linkClicked = true;
                    }
                    return true;
                } else {
                    // With no link under the touch, any highlight is removed and the event still
                    // goes to Touch for scrolling, but false is returned so the event is not
                    // claimed.
                    Selection.removeSelection(buffer);
                    Touch.onTouchEvent(widget, buffer, event);
                    return false;
                }
            }
            // Other actions, such as moves, are left to Touch, and its result is returned.
            return Touch.onTouchEvent(widget, buffer, event);
        }
    }

    boolean linkClicked;

    /**
     * The flag is reset before dispatch so that only a link hit during this event sets it. When
     * consumeClicks is true the result is that flag; otherwise it is TextView's own result.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        linkClicked = false;
        final boolean res = super.onTouchEvent(event);
        return consumeClicks ? linkClicked : res;
    }
}
