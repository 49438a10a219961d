package com.galtenor.kxqp.cleanmaster.model;

import android.graphics.drawable.Drawable;

/**
 * 微信专清选择界面的一个微信分身：名称、图标、所在空间 uid、是否为安全（独立引擎）分身
 */
public class WechatApp {
    private String name;
    private Drawable icon;
    private int uid;
    private boolean safe;

    public WechatApp(String name, Drawable icon, int uid, boolean safe) {
        this.name = name;
        this.icon = icon;
        this.uid = uid;
        this.safe = safe;
    }

    public String getName() {
        return name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public int getUid() {
        return uid;
    }

    public boolean isSafe() {
        return safe;
    }
}
