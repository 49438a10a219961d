package com.android.spush.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送的更新消息（type update）
 */
public class UpdateInfo {
    private String name;
    /** 推送的 index_ 与 show（0 表示尚未展示） */
    private final int index;
    private final int show;

    public UpdateInfo(String name, int index, int show) {
        this.name = name;
        this.index = index;
        this.show = show;
    }

    public int getIndex() {
        return index;
    }

    public int getShow() {
        return show;
    }

    public String getName() {
        return name;
    }

    private final List<Item> items = new ArrayList<>();

    public List<Item> getItems() {
        return items;
    }

    public static class Item {
        private final String versionCode;
        private final String md5;
        private final String downloadUrl;
        private final Message message;
        /** 通知的 id */
        private final int icon;
        private final String showTime;

        public Item(String versionCode, String md5, String downloadUrl, Message message, int icon,
                    String showTime) {
            this.versionCode = versionCode;
            this.md5 = md5;
            this.downloadUrl = downloadUrl;
            this.message = message;
            this.icon = icon;
            this.showTime = showTime;
        }

        public Message getMessage() {
            return message;
        }

        public int getIcon() {
            return icon;
        }

        public String getShowTime() {
            return showTime;
        }

        public String getVersionCode() {
            return versionCode;
        }

        public String getMd5() {
            return md5;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }
    }
}
