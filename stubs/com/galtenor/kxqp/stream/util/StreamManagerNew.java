// Stand-in for the news/stream content SDK's list loader. The news come from the app's server
// (CommonData.STREAM_NEWS_URL, the local stub server): GET ?plat=&channel=&page= answers
// {"news":[{"title":..,"url":..,"source":..,"imgUrl":..,"images":[..],"isAd":false}]}.
// Results reach the NewsCallBackChild on the main thread: onGetNews with the first page, or
// onError(ad,"1") when the server has no news, onError(ad,"2") when it can't be reached.
package com.galtenor.kxqp.stream.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galtenor.appmanager.util.CommonData;
import com.galtenor.appmanager.util.ThreadUtil;
import com.galtenor.kxqp.stream.bean.StreamInfoBean;
import com.galtenor.kxqp.stream.impl.NewsCallBackChild;
import com.galtenor.kxqp.stream.impl.StreamAd;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StreamManagerNew {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public void getStreamList(Context context, int plat, int channelId, NewsCallBackChild callBack) {
        if (callBack != null) {
            callBack.onStreamRequest(plat, channelId);
        }
        StreamAd ad = new StreamAd(context, plat, channelId, callBack);
        loadPage(context, ad, plat, channelId, 0, callBack, false);
    }

    /** Lock-screen form: the channel comes in params under "channelId". */
    public void getStreamList(Context context, int plat, HashMap<String, Integer> params, NewsCallBackChild callBack) {
        Integer channelId = params == null ? null : params.get("channelId");
        getStreamList(context, plat, channelId == null ? 0 : channelId, callBack);
    }

    /** Fetches one page in the background; loadMore picks onLoadMore/onLoadMoreFailed over onGetNews/onError. */
    public static void loadPage(final Context context, final StreamAd ad, final int plat, final int channelId,
                                final int page, final NewsCallBackChild callBack, final boolean loadMore) {
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                final List<StreamInfoBean> beans = fetch(CommonData.STREAM_NEWS_URL + "?plat=" + plat
                        + "&channel=" + channelId + "&page=" + page);
                if (beans != null && beans.size() > 0) {
                    ad.addItems(beans);
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callBack == null) {
                            return;
                        }
                        if (loadMore) {
                            if (beans != null && beans.size() > 0) {
                                callBack.onLoadMore(beans);
                            } else {
                                callBack.onLoadMoreFailed();
                            }
                        } else if (beans == null) {
                            callBack.onError(ad, "2");
                        } else if (beans.isEmpty()) {
                            callBack.onError(ad, "1");
                        } else {
                            callBack.onGetNews(beans, ad);
                        }
                    }
                });
            }
        });
    }

    /** The page's news, an empty list when the server has none, null when it can't be read. */
    private static List<StreamInfoBean> fetch(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            JSONArray news = new JSONObject(out.toString("UTF-8")).optJSONArray("news");
            List<StreamInfoBean> beans = new ArrayList<>();
            if (news != null) {
                for (int i = 0; i < news.length(); i++) {
                    JSONObject item = news.getJSONObject(i);
                    StreamInfoBean bean = new StreamInfoBean();
                    bean.setTitle(item.optString("title"));
                    bean.setUrl(item.optString("url"));
                    bean.setSource(item.optString("source"));
                    bean.setImgUrl(item.optString("imgUrl"));
                    bean.setAd(item.optBoolean("isAd"));
                    List<String> images = new ArrayList<>();
                    JSONArray imageArray = item.optJSONArray("images");
                    if (imageArray != null) {
                        for (int j = 0; j < imageArray.length(); j++) {
                            images.add(imageArray.getString(j));
                        }
                    }
                    bean.setImages(images);
                    beans.add(bean);
                }
            }
            return beans;
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
