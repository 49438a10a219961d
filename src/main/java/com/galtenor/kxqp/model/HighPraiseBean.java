/*
 * Holds display strings, mostly in Cn and En pairs, plus an int isGet and an image string. Gson's
 * SerializedName gives most fields a snake_case JSON name as the primary key and the camelCase
 * field name as an alternate. Parsing therefore accepts either spelling, while writing uses the
 * snake_case one. banner, title and imgUrl have no annotation and are matched by their own names
 * only. Every accessor is a plain getter or setter with no defaults or checks.
 */
package com.galtenor.kxqp.model;

import com.google.gson.annotations.SerializedName;

public class HighPraiseBean {

    /**
     * Parsing accepts "enter_name" or "enterName"; if both keys appear in one object, Gson keeps
     * the value it reads last.
     */
    @SerializedName(alternate = "enterName", value = "enter_name")
    private String enterName;
    /**
     * Kept as a String rather than a boolean or int, so callers compare the text exactly as it was
     * received.
     */
    @SerializedName(alternate = "showSwitch", value = "show_switch")
    private String showSwitch;
    /**
     * No annotation, so only the key "banner" fills this field, as with title and imgUrl.
     */
    private String banner;
    /**
     * Primary key "banner_en", alternate "bannerEn"; the same pattern repeats for each Cn and En
     * field below.
     */
    @SerializedName(alternate = "bannerEn", value = "banner_en")
    private String bannerEn;
    private String title;
    @SerializedName(alternate = "titleEn", value = "title_en")
    private String titleEn;
    @SerializedName(alternate = "msgCn", value = "msg_cn")
    private String msgCn;
    @SerializedName(alternate = "msgEn", value = "msg_en")
    private String msgEn;
    @SerializedName(alternate = "ruleCn", value = "rule_cn")
    private String ruleCn;
    @SerializedName(alternate = "ruleEn", value = "rule_en")
    private String ruleEn;
    @SerializedName(alternate = "passMsgCn", value = "pass_msg_cn")
    private String passMsgCn;
    @SerializedName(alternate = "passMsgEn", value = "pass_msg_en")
    private String passMsgEn;
    @SerializedName(alternate = "noMsgCn", value = "no_msg_cn")
    private String noMsgCn;
    @SerializedName(alternate = "noMsgEn", value = "no_msg_en")
    private String noMsgEn;
    /**
     * An int, so it reads 0 when neither "is_get" nor "isGet" was present.
     */
    @SerializedName(alternate = "isGet", value = "is_get")
    private int isGet;
    /**
     * No SerializedName, so only the key "imgUrl" fills it.
     */
    private String imgUrl;
    /**
     * Declared last but mapped the same way: "enter_name_en" first, "enterNameEn" as the
     * alternate.
     */
    @SerializedName(alternate = "enterNameEn", value = "enter_name_en")
    private String enterNameEn;

    public String getBanner() {
        return banner;
    }

    public String getBannerEn() {
        return bannerEn;
    }

    public String getEnterName() {
        return enterName;
    }

    public String getEnterNameEn() {
        return enterNameEn;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    /**
     * Returns 0 when the value was never set or parsed.
     */
    public int getIsGet() {
        return isGet;
    }

    public String getMsgCn() {
        return msgCn;
    }

    public String getMsgEn() {
        return msgEn;
    }

    public String getNoMsgCn() {
        return noMsgCn;
    }

    public String getNoMsgEn() {
        return noMsgEn;
    }

    public String getPassMsgCn() {
        return passMsgCn;
    }

    public String getPassMsgEn() {
        return passMsgEn;
    }

    public String getRuleCn() {
        return ruleCn;
    }

    public String getRuleEn() {
        return ruleEn;
    }

    public String getShowSwitch() {
        return showSwitch;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleEn() {
        return titleEn;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public void setBannerEn(String bannerEn) {
        this.bannerEn = bannerEn;
    }

    public void setEnterName(String enterName) {
        this.enterName = enterName;
    }

    public void setEnterNameEn(String enterNameEn) {
        this.enterNameEn = enterNameEn;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setIsGet(int isGet) {
        this.isGet = isGet;
    }

    public void setMsgCn(String msgCn) {
        this.msgCn = msgCn;
    }

    public void setMsgEn(String msgEn) {
        this.msgEn = msgEn;
    }

    public void setNoMsgCn(String noMsgCn) {
        this.noMsgCn = noMsgCn;
    }

    public void setNoMsgEn(String noMsgEn) {
        this.noMsgEn = noMsgEn;
    }

    public void setPassMsgCn(String passMsgCn) {
        this.passMsgCn = passMsgCn;
    }

    public void setPassMsgEn(String passMsgEn) {
        this.passMsgEn = passMsgEn;
    }

    public void setRuleCn(String ruleCn) {
        this.ruleCn = ruleCn;
    }

    public void setRuleEn(String ruleEn) {
        this.ruleEn = ruleEn;
    }

    public void setShowSwitch(String showSwitch) {
        this.showSwitch = showSwitch;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleEn(String titleEn) {
        this.titleEn = titleEn;
    }

    @Override
    public String toString() {
        return "HighPraiseBean{" +
                "enterName='" + enterName + '\'' +
                ", showSwitch='" + showSwitch + '\'' +
                ", banner='" + banner + '\'' +
                ", bannerEn='" + bannerEn + '\'' +
                ", title='" + title + '\'' +
                ", titleEn='" + titleEn + '\'' +
                ", msgCn='" + msgCn + '\'' +
                ", msgEn='" + msgEn + '\'' +
                ", ruleCn='" + ruleCn + '\'' +
                ", ruleEn='" + ruleEn + '\'' +
                ", passMsgCn='" + passMsgCn + '\'' +
                ", passMsgEn='" + passMsgEn + '\'' +
                ", noMsgCn='" + noMsgCn + '\'' +
                ", noMsgEn='" + noMsgEn + '\'' +
                ", isGet=" + isGet +
                '}';
    }
}
