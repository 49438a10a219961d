// Stand-in for the ad SDK's (avds) base of every ad slot: which network serves it (ad_source),
// the slot's bid and its upload flags (bit 0x1 shows, bit 0x2 clicks), copied between slots by
// cloneBaseData.
package com.galtenor.kxqp.avds;

public class BaseAvd {
    private int ad_source;
    private String ad_bid;
    private int ad_flag_upload;

    public int getAd_source() {
        return ad_source;
    }

    public void setAd_source(int ad_source) {
        this.ad_source = ad_source;
    }

    public String getAd_bid() {
        return ad_bid;
    }

    public void setAd_bid(String ad_bid) {
        this.ad_bid = ad_bid;
    }

    public int getAd_flag_upload() {
        return ad_flag_upload;
    }

    public void setAd_flag_upload(int ad_flag_upload) {
        this.ad_flag_upload = ad_flag_upload;
    }

    public void cloneBaseData(BaseAvd other) {
        if (other == null) {
            return;
        }
        ad_source = other.ad_source;
        ad_bid = other.ad_bid;
        ad_flag_upload = other.ad_flag_upload;
    }
}
