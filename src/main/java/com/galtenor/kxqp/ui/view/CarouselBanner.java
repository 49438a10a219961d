package com.galtenor.kxqp.ui.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galtenor.kxqp.ui.banner.CarouselElement;

import java.util.ArrayList;

/**
 * The home banner carousel: one page per CarouselElement (its view), kept in the order of the
 * elements' positions, with a row of dots and an automatic switch to the next page (back to the
 * first after the last) every few seconds while it has more than one page. Each switch, by the
 * user or by the timer, also tells switchCallback.
 */
public class CarouselBanner extends FrameLayout {
    private static final long SWITCH_INTERVAL = 5000;

    public interface CarouselSwitchCallback {
        void onSwitch();
    }

    /** State of the carousel that the banner builder reads and sets. */
    public static class CarouselUtil {
        /** The carousel holds the share page as one of its pages. */
        public boolean hasShare;
    }

    public CarouselSwitchCallback switchCallback;

    private final ArrayList<CarouselElement> elements = new ArrayList<>();
    private final CarouselUtil carouselUtil = new CarouselUtil();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ViewPager pager;
    private LinearLayout indicator;
    private ViewPager.OnPageChangeListener pageListener;
    private boolean stopped;

    private final Runnable switchTask = new Runnable() {
        @Override
        public void run() {
            int count = elements.size();
            if (count > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % count, true);
            }
            scheduleSwitch();
        }
    };

    public CarouselBanner(Context context) {
        super(context);
        init(context);
    }

    public CarouselBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        pager = new ViewPager(context);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return elements.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = elements.get(position).view;
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (pageListener != null) {
                    pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                updateIndicator();
                if (pageListener != null) {
                    pageListener.onPageSelected(position);
                }
                if (switchCallback != null) {
                    switchCallback.onSwitch();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // A page held by the user is not switched away under the finger.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    handler.removeCallbacks(switchTask);
                } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    scheduleSwitch();
                }
                if (pageListener != null) {
                    pageListener.onPageScrollStateChanged(state);
                }
            }
        });
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        indicator = new LinearLayout(context);
        indicator.setOrientation(LinearLayout.HORIZONTAL);
        indicator.setGravity(Gravity.CENTER);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM);
        params.bottomMargin = dp(6);
        addView(indicator, params);
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Adds a page in the order of the elements' positions (before any page of the same position).
     * An element already shown is not added twice; an element without a view is ignored.
     */
    public void addElement(CarouselElement element) {
        if (element == null || element.view == null || elements.contains(element)) {
            return;
        }
        CarouselElement current = getElement(getCurrentItem(), false);
        elements.add(element.findInsertIndex(elements), element);
        pager.getAdapter().notifyDataSetChanged();
        if (current != null) {
            pager.setCurrentItem(elements.indexOf(current), false);
        }
        updateIndicator();
        if (switchCallback != null) {
            switchCallback.onSwitch();
        }
        stopped = false;
        scheduleSwitch();
    }

    /**
     * The element shown at pos. pos is a page of the pager (fromPager) or an index as returned by
     * getCurrentItem; both count the pages from 0, so they are the same here. Null outside the
     * pages.
     */
    public CarouselElement getElement(int pos, boolean fromPager) {
        if (pos < 0 || pos >= elements.size()) {
            return null;
        }
        return elements.get(pos);
    }

    public int getCurrentItem() {
        return pager.getCurrentItem();
    }

    public int getCount() {
        return elements.size();
    }

    public void setPagerChangeListener(ViewPager.OnPageChangeListener listener) {
        pageListener = listener;
    }

    public void setIndicatorVisible(boolean visible) {
        indicator.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public View getIndicatorContainer() {
        return indicator;
    }

    public CarouselUtil getCarouseUtil() {
        return carouselUtil;
    }

    /** Stops the automatic switching until a page is added again. */
    public void stopCarousel() {
        stopped = true;
        handler.removeCallbacks(switchTask);
    }

    /** Pauses the automatic switching; it goes on with the next page change or added page. */
    public void pauseCarousel() {
        handler.removeCallbacks(switchTask);
    }

    /** Drops every page (the ads behind them are destroyed by their owner). */
    public void recycle() {
        handler.removeCallbacks(switchTask);
        elements.clear();
        pager.getAdapter().notifyDataSetChanged();
        updateIndicator();
    }

    private void scheduleSwitch() {
        handler.removeCallbacks(switchTask);
        if (!stopped && elements.size() > 1) {
            handler.postDelayed(switchTask, SWITCH_INTERVAL);
        }
    }

    private void updateIndicator() {
        int count = elements.size();
        indicator.removeAllViews();
        if (count <= 1) {
            return;
        }
        int current = pager.getCurrentItem();
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(i == current ? 0xFFFFFFFF : 0x80FFFFFF);
            dot.setBackground(shape);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(6), dp(6));
            params.leftMargin = dp(3);
            params.rightMargin = dp(3);
            indicator.addView(dot, params);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(switchTask);
        super.onDetachedFromWindow();
    }
}
