package com.android.spush.bean;

import com.android.spush.model.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送的 VIP 购买消息（type vip）
 */
public class VipBean {
    /** 推送的 index_ 与 show（0 表示尚未展示） */
    private final int index;
    private final int show;
    private final List<VipItem> items = new ArrayList<>();

    public VipBean(int index, int show) {
        this.index = index;
        this.show = show;
    }

    public int getIndex() {
        return index;
    }

    public int getShow() {
        return show;
    }

    public List<VipItem> getItems() {
        return items;
    }

    @Override
    public String toString() {
        return "VipBean{index=" + index + ", show=" + show + ", items=" + items.size() + "}";
    }

    public static class VipItem {
        private final String showTime;
        private final String remainTime;
        private final Message text;
        /** 通知的 id */
        private final int icon;

        public VipItem(String showTime, String remainTime, Message text, int icon) {
            this.showTime = showTime;
            this.remainTime = remainTime;
            this.text = text;
            this.icon = icon;
        }

        public String getShowTime() {
            return showTime;
        }

        public String getRemainTime() {
            return remainTime;
        }

        public Message getText() {
            return text;
        }

        public int getIcon() {
            return icon;
        }
    }
}
