/*
 * Holds one configured banner ad slot (platform code, ad id, weight) and orders beans highest
 * weight first for the sorts in BannerNewPolicy. Equality stays Object identity, so two beans with
 * equal fields remain separate map keys.
 */
package com.galtenor.kxqp.ui.banner;

/**
 * 轮播图出价模型
 */
public class BannerAdPolicyBean implements Comparable {
    private int adPlat;
    private int weight;
    private String adId;

    public int getAdPlat() {
        return adPlat;
    }

    /**
     * Returns the other weight minus this one, so sorting is descending: for weights 5 and 3 the
     * 5-bean gets 3 - 5 = -2 and is placed first.
     */
    public int compareByWeight(BannerAdPolicyBean other) {
        return other.weight - weight;
    }

    public void setAdPlat(int adPlat) {
        this.adPlat = adPlat;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getAdId() {
        return adId;
    }

    @Override
    public int compareTo(Object o) {
        return compareByWeight((BannerAdPolicyBean) o);
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public String toString() {
        return "BannerAdPolicyBean{" +
                "adPlat=" + adPlat +
                ", weight=" + weight +
                ", adId=" + adId +
                '}';
    }
}
