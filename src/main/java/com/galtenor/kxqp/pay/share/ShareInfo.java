package com.galtenor.kxqp.pay.share;

/**
 * 分享（邀请好友得会员）时带上的设备、版本与用户信息，由 {@link ShareUtil#buildShareInfo} 填写。
 */
public class ShareInfo {
    private String sdkVersion;
    private String versionCode;
    private String versionName;
    private String compVersion;
    private String mainVersion;
    private String channelId;
    private String subChannelId;
    private String uid;
    private String rid;
    private String aid;
    private String imei;
    private String shareCode;
    private String code;
    private String extraCode;

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setCompVersion(String compVersion) {
        this.compVersion = compVersion;
    }

    public void setMainVersion(String mainVersion) {
        this.mainVersion = mainVersion;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setSubChannelId(String subChannelId) {
        this.subChannelId = subChannelId;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getShareCode() {
        return shareCode;
    }

    public void setShareCode(String shareCode) {
        this.shareCode = shareCode;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setExtraCode(String extraCode) {
        this.extraCode = extraCode;
    }
}
