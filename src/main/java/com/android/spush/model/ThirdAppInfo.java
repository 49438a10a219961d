package com.android.spush.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送的打开第三方应用消息（type thirdApp）
 */
public class ThirdAppInfo {

    /** 推送的 index_ 与 show（0 表示尚未展示） */
    private final int index;
    private final int show;

    public ThirdAppInfo(int index, int show) {
        this.index = index;
        this.show = show;
    }

    public int getIndex() {
        return index;
    }

    public int getShow() {
        return show;
    }

    private final List<Item> items = new ArrayList<>();

    public List<Item> getItems() {
        return items;
    }

    public static class Item {
        private final Message message;
        private final String deepLink;
        private final String showTime;

        public Item(Message message, String deepLink, String showTime) {
            this.message = message;
            this.deepLink = deepLink;
            this.showTime = showTime;
        }

        public String getShowTime() {
            return showTime;
        }

        public Message getMessage() {
            return message;
        }

        public String getDeepLink() {
            return deepLink;
        }
    }
}
