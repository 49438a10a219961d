package com.android.spush.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送的资讯消息（type news）
 */
public class NewsInfo {

    /** 推送的 index_ 与 show（0 表示尚未展示） */
    private final int index;
    private final int show;

    public NewsInfo(int index, int show) {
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
        private final String clickUrl;
        private final String showTime;

        public Item(String clickUrl, String showTime) {
            this.clickUrl = clickUrl;
            this.showTime = showTime;
        }

        public String getShowTime() {
            return showTime;
        }

        public String getClickUrl() {
            return clickUrl;
        }
    }
}
