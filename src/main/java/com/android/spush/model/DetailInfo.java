package com.android.spush.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送的详情消息（type skipTarget / batch），点开后在详情页显示
 */
public class DetailInfo {

    /** 推送的 index_ 与 show（0 表示尚未展示） */
    private final int index;
    private final int show;

    public DetailInfo(int index, int show) {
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
        private final String showTime;

        public Item(Message message, String showTime) {
            this.message = message;
            this.showTime = showTime;
        }

        public String getShowTime() {
            return showTime;
        }

        public Message getMessage() {
            return message;
        }
    }
}
