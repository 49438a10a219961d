/*
 * Holds one push's version, type, title, content, show count and priority, with a getter and
 * setter for each field.
 */
package com.android.spush.model;

public class PushData {
    /**
     * The fields are public, so they can be read and written directly as well as through the
     * accessors.
     */
    public int version;
    public int pushType;
    public String title;
    public String content;
    /**
     * No setter checks ranges or nulls; any value is stored as given.
     */
    public int showCount;
    public int priority;

    public void setVersion(int version) {
        this.version = version;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getVersion() {
        return version;
    }

    public void setShowCount(int showCount) {
        this.showCount = showCount;
    }

    public int getPriority() {
        return priority;
    }

    public void setPushType(int pushType) {
        this.pushType = pushType;
    }

    public int getShowCount() {
        return showCount;
    }

    public String getTitle() {
        return title;
    }

    public int getPushType() {
        return pushType;
    }
}
