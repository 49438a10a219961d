package com.galtenor.kxqp.stream;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.galtenor.kxqp.stream.bean.StreamChannelBean;

import java.util.List;

/**
 * 资讯流频道页的适配器：每个 StreamChannelBean 一页。频道列表重建后 notifyDataSetChanged
 * 让所有页换成新的 Fragment。
 */
public class ChannelPagerAdapter extends FragmentStatePagerAdapter {
    private final List<StreamChannelBean> channelBeans;

    public ChannelPagerAdapter(FragmentManager fm, List<StreamChannelBean> channelBeans) {
        super(fm);
        this.channelBeans = channelBeans;
    }

    @Override
    public Fragment getItem(int position) {
        return channelBeans.get(position).getFragment();
    }

    @Override
    public int getCount() {
        return channelBeans == null ? 0 : channelBeans.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
