/*
 * Gates news pushes and hands them to a subclass. handleNews drops null beans, empty item lists
 * and beans whose show is not 0. It checks the first item's show time with PushTimeUtil.isShowTime
 * and passes that item to onNewsItem. Unless showEnabled is false, it then marks the news record
 * at the bean's index as shown.
 */
package com.android.spush.callback;

import android.content.Context;
import android.util.Log;

import com.android.spush.PushDbHelper;
import com.android.spush.PushItem;
import com.android.spush.PushTimeUtil;
import com.android.spush.model.NewsInfo;

import java.util.List;

public abstract class NewsCallBack implements PushCallBack {
    private static final String TAG = "NewsCallBack";
    protected Context context;
    public boolean showEnabled = true;

    public NewsCallBack(Context context) {
        this.context = context;
    }

    @Override
    public String getType() {
        return PushItem.typeNews;
    }

    public void handleNews(NewsInfo newsBean) {
        Log.d(TAG, "newsBean = " + newsBean);
        if (newsBean == null) {
            return;
        }
        List<NewsInfo.Item> newses = newsBean.getItems();
        if (newses != null && newses.size() > 0) {
            try {
                // Only the first item is considered; later items in the list are never shown from
                // here.
                if (newsBean.getShow() == 0) {
                    final NewsInfo.Item newsItem = newses.get(0);
                    String newsStr = PushTimeUtil.formatTime(newsItem.getShowTime());
                    boolean result = PushTimeUtil.isShowTime(newsStr, true, 0L);
                    Log.d(TAG, "news result = " + result);
                    if (!result) {
                        return;
                    }
                    onNewsItem(newsBean, newsItem);
                    if (showEnabled) {
                        // Reached only if onNewsItem returns normally. An exception from the hook
                        // lands in the catch below and skips this record.
                        PushDbHelper.getInstance(context).updateShowOrReadByType(PushItem.typeNews, newsBean.getIndex(), "show", 1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "exception = " + e.getMessage());
            }
        }
    }

    public abstract void onNewsItem(NewsInfo newsBean, NewsInfo.Item newsItem);

    public void onFailure(String failedInfo) {
        Log.d(TAG, "failedInfo = " + failedInfo);
    }
}
