package com.android.spush.model;

/**
 * 推送条目中的 msg 部分：标题、正文、落款
 */
public class Message {
    private final String title;
    private final String content;
    private final String tail;

    public Message(String title, String content, String tail) {
        this.title = title;
        this.content = content;
        this.tail = tail;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getTail() {
        return tail;
    }
}
