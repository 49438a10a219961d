package com.galtenor.kxqp.stream.channel;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.appmanager.util.CommonData;
import com.galtenor.appmanager.util.LogUtil;
import com.galtenor.appmanager.util.ThreadUtil;
import com.galtenor.kxqp.common.PrefsHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 资讯流频道：从服务器（CommonData.STREAM_CHANNELS_URL）取频道配置，原文存入偏好
 * jrttStream/jrttNewsAndChannels（JrttChannelFragment 从中读 streamAdBigImg、backTime），
 * 取不到时用上次存下的配置。
 * 配置形如 {"streamAdBigImg":3,"backTime":0,"channels":[{"type":1,"id":1001,"title":"推荐","category":""}]}。
 */
public class ChannelManager {
    private static final String TAG = "ChannelManager";
    private static final String PREFS_FILE = "jrttStream";
    private static final String PREFS_KEY = "jrttNewsAndChannels";

    private static ChannelManager instance;

    private Context context;
    private final List<ChannelInfo> channels = new ArrayList<>();

    public interface ChannelCallback {
        void onComplete();
    }

    public static synchronized ChannelManager getInstance() {
        if (instance == null) {
            instance = new ChannelManager();
        }
        return instance;
    }

    public ChannelManager init(Context context) {
        if (this.context == null && context != null) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        return this;
    }

    /**
     * 在后台取频道配置，完成后（成功或失败）回调 onComplete，此时 getChannels() 为最新结果。
     */
    public void loadChannels(Context context, final ChannelCallback callback) {
        final Context prefsContext = this.context != null ? this.context : context;
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                String config = fetch(CommonData.STREAM_CHANNELS_URL);
                if (!TextUtils.isEmpty(config) && parse(config) != null) {
                    PrefsHelper.putString(prefsContext, PREFS_FILE, PREFS_KEY, config);
                } else {
                    config = PrefsHelper.getString(prefsContext, PREFS_FILE, PREFS_KEY, "");
                }
                List<ChannelInfo> list = parse(config);
                synchronized (channels) {
                    channels.clear();
                    if (list != null) {
                        channels.addAll(list);
                    }
                }
                LogUtil.log(TAG, "loadChannels: " + channels.size());
                if (callback != null) {
                    callback.onComplete();
                }
            }
        });
    }

    /**
     * 一份新的频道列表（调用方可清空它而不影响这里存的频道）
     */
    public List<ChannelInfo> getChannels() {
        synchronized (channels) {
            return new ArrayList<>(channels);
        }
    }

    private static List<ChannelInfo> parse(String config) {
        if (TextUtils.isEmpty(config)) {
            return null;
        }
        try {
            JSONArray array = new JSONObject(config).optJSONArray("channels");
            if (array == null) {
                return null;
            }
            List<ChannelInfo> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                list.add(new ChannelInfo(item.optInt("type"), item.optInt("id"),
                        item.optString("title"), item.optString("category")));
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String fetch(String url) {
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
            return out.toString("UTF-8");
        } catch (Exception e) {
            LogUtil.log(TAG, "fetch failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
