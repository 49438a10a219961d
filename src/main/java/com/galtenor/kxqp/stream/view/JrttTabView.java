package com.galtenor.kxqp.stream.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.galtenor.kxqp.R;
import com.galtenor.kxqp.stream.channel.ChannelInfo;

import java.util.List;

/**
 * 资讯流的频道标签栏：每个频道一个标签，点标签翻到该页并回调 CallBack，
 * 翻页时选中的标签随之改变。
 */
public class JrttTabView extends HorizontalScrollView {
    private final LinearLayout tabContainer;
    private ViewPager viewPager;
    private CallBack callBack;

    public interface CallBack {
        void onCallBack();
    }

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }
    };

    public JrttTabView(Context context) {
        this(context, null);
    }

    public JrttTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * @param resource 资讯流所在的页面（1 为首页，同 JrttChannelActivity 的 extra "resource"）；标签栏的样式不随它变
     */
    public void bindViewPager(ViewPager viewPager, List<ChannelInfo> channels, int resource) {
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        this.viewPager = viewPager;
        tabContainer.removeAllViews();
        if (channels != null) {
            for (int i = 0; i < channels.size(); i++) {
                final int index = i;
                TextView tab = new TextView(getContext());
                tab.setText(channels.get(i).getTitle());
                tab.setGravity(Gravity.CENTER);
                tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                        getResources().getDisplayMetrics());
                tab.setPadding(padding, 0, padding, 0);
                tab.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (JrttTabView.this.viewPager != null) {
                            JrttTabView.this.viewPager.setCurrentItem(index);
                        }
                        if (callBack != null) {
                            callBack.onCallBack();
                        }
                    }
                });
                tabContainer.addView(tab, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
            }
        }
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(pageChangeListener);
            selectTab(viewPager.getCurrentItem());
        }
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabContainer.getChildAt(i);
            boolean selected = i == position;
            tab.setSelected(selected);
            tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
            tab.setTextColor(getResources().getColor(selected ? R.color.stream_tab_selected : R.color.app_text_color));
            if (selected) {
                smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
            }
        }
    }
}
