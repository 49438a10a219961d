package com.galtenor.kxqp.stream.bean;

import androidx.fragment.app.Fragment;

import com.galtenor.kxqp.stream.JrttChannelFragment;

/**
 * 资讯流的一页：频道标题和它的 Fragment（新闻页 JrttChannelFragment 或短视频页 StreamChannelFragment）。
 */
public class StreamChannelBean {
    private String title;
    private Fragment fragment;

    public void setTitle(String title) {
        this.title = title;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /** 该页是新闻页时返回它，否则 null */
    public JrttChannelFragment getJrttChannelFragment() {
        if (fragment instanceof JrttChannelFragment) {
            return (JrttChannelFragment) fragment;
        }
        return null;
    }
}
