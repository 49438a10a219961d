package com.android.spush.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送的官方活动消息（type officalActivity）
 */
public class OfficialActivityInfo {

    /** 推送的 index_ 与 show（0 表示尚未展示） */
    private final int index;
    private final int show;

    public OfficialActivityInfo(int index, int show) {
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
        private final String jumpType;
        private final String clickUrl;
        private final Message message;
        /** 1 表示公众号活动 */
        private final int accountType;
        /** 1 表示用外部浏览器打开 */
        private final int openMode;
        /** 通知的 id */
        private final int icon;
        private final String showTime;

        public Item(String jumpType, String clickUrl, Message message, int accountType, int openMode,
                    int icon, String showTime) {
            this.jumpType = jumpType;
            this.clickUrl = clickUrl;
            this.message = message;
            this.accountType = accountType;
            this.openMode = openMode;
            this.icon = icon;
            this.showTime = showTime;
        }

        public Message getMessage() {
            return message;
        }

        public int getAccountType() {
            return accountType;
        }

        public int getOpenMode() {
            return openMode;
        }

        public int getIcon() {
            return icon;
        }

        public String getShowTime() {
            return showTime;
        }

        public String getJumpType() {
            return jumpType;
        }

        public String getClickUrl() {
            return clickUrl;
        }
    }
}
