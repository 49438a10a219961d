package com.galtenor.kxqp.stream;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.galtenor.kxqp.R;
import com.galtenor.kxqp.stream.bean.StreamChannelBean;
import com.galtenor.kxqp.stream.channel.ChannelInfo;
import com.galtenor.kxqp.stream.channel.ChannelManager;
import com.galtenor.kxqp.stream.util.StreamFactory;
import com.galtenor.kxqp.stream.view.JrttTabView;
import com.galtenor.kxqp.ui.view.CustomNullViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 独立的资讯页（首页之外打开）：频道标签栏加各频道页，频道来自 ChannelManager，
 * 页面规则与首页资讯流相同（type 4 有短视频内容时为短视频页，否则略去；其它为新闻页）。
 * 页内的新闻列表和 H5 页不在首页里（JrttChannelFragment 据 instanceof 判断）。
 */
public class JrttContentActivity extends FragmentActivity {
    private CustomNullViewPager viewPager;
    private JrttTabView tabView;
    private final List<StreamChannelBean> channelBeans = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jrtt_content);
        viewPager = findViewById(R.id.view_pager);
        tabView = findViewById(R.id.jrttTabView);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ChannelManager.getInstance().init(this).loadChannels(this, new ChannelManager.ChannelCallback() {
            @Override
            public void onComplete() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            showChannels(ChannelManager.getInstance().getChannels());
                        }
                    }
                });
            }
        });
    }

    private void showChannels(List<ChannelInfo> channels) {
        channelBeans.clear();
        for (int i = 0; i < channels.size(); i++) {
            ChannelInfo mode = channels.get(i);
            StreamChannelBean bean = new StreamChannelBean();
            if (mode.getType() == 4) {
                if (StreamFactory.getStreamAd(this, 4) == null) {
                    continue;
                }
                bean.setFragment(StreamChannelFragment.newInstance(mode.getId(), mode.getType()));
            } else {
                bean.setFragment(JrttChannelFragment.newInstance(i, mode.getCategory(), mode.getId(), 1, mode.getType()));
            }
            bean.setTitle(mode.getTitle());
            channelBeans.add(bean);
        }
        viewPager.setAdapter(new ChannelPagerAdapter(getSupportFragmentManager(), channelBeans));
        tabView.bindViewPager(viewPager, channels, 1);
    }
}
