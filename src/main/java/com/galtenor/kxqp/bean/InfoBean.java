package com.galtenor.kxqp.bean;

import org.json.JSONObject;

/**
 * 消息中心的一条消息（由推送数据库的一行解析而来）
 */
public class InfoBean {
    /** 推送数据库中该行的 _id，用于标记已读和删除 */
    private int id;
    /** 推送类型（PushItem.typeXxx） */
    private String typeName;
    private String title;
    private String content;
    private String tail;
    private String url;
    private String targetActivity;
    private String size;
    private String md5;
    private String verCode;
    private String verName;
    private JSONObject jsonData;
    /** 显示用日期文本 */
    private String timeText;
    /** 时间，单位秒 */
    private int time;
    private boolean read;
    private boolean selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTail() {
        return tail;
    }

    public void setTail(String tail) {
        this.tail = tail;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTargetActivity() {
        return targetActivity;
    }

    public void setTargetActivity(String targetActivity) {
        this.targetActivity = targetActivity;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getVerCode() {
        return verCode;
    }

    public void setVerCode(String verCode) {
        this.verCode = verCode;
    }

    public void setVerName(String verName) {
        this.verName = verName;
    }

    public void setJsonData(JSONObject jsonData) {
        this.jsonData = jsonData;
    }

    public String getTimeText() {
        return timeText;
    }

    public void setTimeText(String timeText) {
        this.timeText = timeText;
    }

    public void setTime(int time) {
        this.time = time;
    }

    /** The message center's name for the read mark (from the row's read state); isRead reads it. */
    public void setShown(boolean shown) {
        this.read = shown;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
