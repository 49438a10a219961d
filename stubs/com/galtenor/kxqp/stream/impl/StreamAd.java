// Stand-in for the news/stream content SDK's feed handle (one channel's list, or the short-video
// feed when plat is 4). It keeps the items it has handed out, loads further pages from the app's
// server through StreamManagerNew, and records which positions were shown. The stand-in network
// mixes in no ads: isAd is true only for items the server itself marks as ads.
package com.galtenor.kxqp.stream.impl;

import android.content.Context;
import android.view.View;

import com.galtenor.kxqp.stream.bean.StreamInfoBean;
import com.galtenor.kxqp.stream.util.StreamManagerNew;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StreamAd {
    public int plat;
    private final Context context;
    private final int channelId;
    private final NewsCallBackChild callBack;
    private final List<StreamInfoBean> items = new ArrayList<>();
    private final Set<Integer> exposed = new HashSet<>();
    private int page;

    public StreamAd(Context context, int plat, int channelId, NewsCallBackChild callBack) {
        this.context = context;
        this.plat = plat;
        this.channelId = channelId;
        this.callBack = callBack;
    }

    /** Stand-in internal: StreamManagerNew hands each fetched page to its feed. */
    public void addItems(List<StreamInfoBean> beans) {
        items.addAll(beans);
        page++;
    }

    /** The SDK counts the view at position as shown (once per position). */
    public void expouseView(View view, int position) {
        exposed.add(position);
    }

    public boolean isAd(int position) {
        return position >= 0 && position < items.size() && items.get(position).isAd();
    }

    /** Next page of this feed: onLoadMore with the new items, or onLoadMoreFailed. */
    public void loadMoreInfo() {
        StreamManagerNew.loadPage(context, this, plat, channelId, page, callBack, true);
    }

    /** A tap on the item at position (reported to the callback as an ad or a content click). */
    public void clickItem(int position) {
        if (callBack != null) {
            callBack.onClick(isAd(position));
        }
    }
}
