package com.galtenor.kxqp.ui.banner;

/**
 * Holds the banner policy in force: the last BannerNewPolicy made registers itself here.
 */
public class BannerPolicyManager {
    private static final BannerPolicyManager instance = new BannerPolicyManager();
    private BannerNewPolicy policy;

    public static BannerPolicyManager getInstance() {
        return instance;
    }

    public void setPolicy(BannerNewPolicy policy) {
        this.policy = policy;
    }
}
