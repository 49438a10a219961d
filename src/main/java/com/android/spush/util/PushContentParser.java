package com.android.spush.util;

import com.android.spush.PushItem;
import com.android.spush.bean.VipBean;
import com.android.spush.model.DetailInfo;
import com.android.spush.model.Message;
import com.android.spush.model.NewsInfo;
import com.android.spush.model.OfficialActivityInfo;
import com.android.spush.model.SkipTargetInfo;
import com.android.spush.model.ThirdAppInfo;
import com.android.spush.model.UpdateInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 把 PushItem 的 data 数组解析为各类型的消息（键与消息中心读取的一致：url、msg、targetActivity、md5、verCode、memberShipDue）
 */
public class PushContentParser {

    private static Message parseMessage(JSONObject obj) {
        JSONObject msg = obj.optJSONObject("msg");
        if (msg == null) {
            return new Message("", "", "");
        }
        return new Message(msg.optString("title"), msg.optString("content"), msg.optString("tail"));
    }

    /**
     * 与入库时一致：enabled 的条目记为已展示
     */
    private static int showOf(PushItem item) {
        return item.isEnabled() ? 1 : 0;
    }

    public static OfficialActivityInfo parseOfficialActivity(PushItem item) {
        OfficialActivityInfo info = new OfficialActivityInfo(item.getIndex(), showOf(item));
        JSONArray data = item.getData();
        for (int i = 0; i < data.length(); i++) {
            JSONObject obj = data.optJSONObject(i);
            if (obj != null) {
                info.getItems().add(new OfficialActivityInfo.Item(obj.optString("jumpType"), obj.optString("url"),
                        parseMessage(obj), obj.optInt("accountType"), obj.optInt("openMode"),
                        obj.optInt("icon"), obj.optString("showTime")));
            }
        }
        return info;
    }

    public static VipBean parseVip(PushItem item) {
        VipBean info = new VipBean(item.getIndex(), showOf(item));
        JSONArray data = item.getData();
        for (int i = 0; i < data.length(); i++) {
            JSONObject obj = data.optJSONObject(i);
            if (obj != null) {
                info.getItems().add(new VipBean.VipItem(obj.optString("showTime"), obj.optString("memberShipDue"),
                        parseMessage(obj), obj.optInt("icon")));
            }
        }
        return info;
    }

    public static NewsInfo parseNews(PushItem item) {
        NewsInfo info = new NewsInfo(item.getIndex(), showOf(item));
        JSONArray data = item.getData();
        for (int i = 0; i < data.length(); i++) {
            JSONObject obj = data.optJSONObject(i);
            if (obj != null) {
                info.getItems().add(new NewsInfo.Item(obj.optString("url"), obj.optString("showTime")));
            }
        }
        return info;
    }

    public static UpdateInfo parseUpdate(PushItem item) {
        JSONArray data = item.getData();
        JSONObject first = data.optJSONObject(0);
        UpdateInfo info = new UpdateInfo(first == null ? "" : first.optString("verName"), item.getIndex(), showOf(item));
        for (int i = 0; i < data.length(); i++) {
            JSONObject obj = data.optJSONObject(i);
            if (obj != null) {
                info.getItems().add(new UpdateInfo.Item(obj.optString("verCode"), obj.optString("md5"), obj.optString("url"),
                        parseMessage(obj), obj.optInt("icon"), obj.optString("showTime")));
            }
        }
        return info;
    }

    public static DetailInfo parseDetail(PushItem item) {
        DetailInfo info = new DetailInfo(item.getIndex(), showOf(item));
        JSONArray data = item.getData();
        for (int i = 0; i < data.length(); i++) {
            JSONObject obj = data.optJSONObject(i);
            if (obj != null) {
                info.getItems().add(new DetailInfo.Item(parseMessage(obj), obj.optString("showTime")));
            }
        }
        return info;
    }

    public static SkipTargetInfo parseSkipTarget(PushItem item) {
        SkipTargetInfo info = new SkipTargetInfo(item.getIndex(), showOf(item));
        JSONArray data = item.getData();
        for (int i = 0; i < data.length(); i++) {
            JSONObject obj = data.optJSONObject(i);
            if (obj != null) {
                info.getItems().add(new SkipTargetInfo.Item(parseMessage(obj), obj.optString("targetActivity"), obj.optString("showTime")));
            }
        }
        return info;
    }

    public static ThirdAppInfo parseThirdApp(PushItem item) {
        ThirdAppInfo info = new ThirdAppInfo(item.getIndex(), showOf(item));
        JSONArray data = item.getData();
        for (int i = 0; i < data.length(); i++) {
            JSONObject obj = data.optJSONObject(i);
            if (obj != null) {
                info.getItems().add(new ThirdAppInfo.Item(parseMessage(obj), obj.optString("deepLink"), obj.optString("showTime")));
            }
        }
        return info;
    }
}
