/*
 * Mutable holder for one feedback submission: an int type, text content, two contact strings,
 * lists of local and network paths, and an id. Every field is filled through setters. Two getters
 * replace a null field with an empty value and store it, so later reads and toString see that
 * value instead of null.
 */
package com.galtenor.kxqp.model;

import java.util.ArrayList;

public class FeedbackRequestInfo {

    private int type;
    private String content;
    private String qqNum;
    private String phoneNum;
    private ArrayList<String> localPathList;
    private ArrayList<String> netPathList;
    private String feedbackId;

    public String getContent() {
        return content;
    }

    /**
     * Stores "" on the first read when the id is unset, so this getter never returns null, and
     * toString afterwards prints feedbackId='' instead of feedbackId='null'.
     */
    public String getFeedbackId() {
        if (feedbackId == null) {
            feedbackId = "";
        }
        return feedbackId;
    }

    /**
     * Unlike getNetPathList, this returns null when the list was never set.
     */
    public ArrayList<String> getLocalPathList() {
        return localPathList;
    }

    /**
     * Creates an empty list and keeps it on the object, so items a caller adds to the returned
     * list stay on this request.
     */
    public ArrayList<String> getNetPathList() {
        if (netPathList == null) {
            netPathList = new ArrayList<>();
        }
        return netPathList;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public String getQqNum() {
        return qqNum;
    }

    public int getType() {
        return type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFeedbackId(String feedbackId) {
        this.feedbackId = feedbackId;
    }

    public void setLocalPathList(ArrayList<String> localPathList) {
        this.localPathList = localPathList;
    }

    public void setNetPathList(ArrayList<String> netPathList) {
        this.netPathList = netPathList;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public void setQqNum(String qqNum) {
        this.qqNum = qqNum;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "FeedbackRequestInfo{" +
                "type=" + type +
                ", content='" + content + '\'' +
                ", qqNum='" + qqNum + '\'' +
                ", phoneNum='" + phoneNum + '\'' +
                ", localPathList=" + localPathList +
                ", netPathList=" + netPathList +
                ", feedbackId='" + feedbackId + '\'' +
                '}';
    }
}
