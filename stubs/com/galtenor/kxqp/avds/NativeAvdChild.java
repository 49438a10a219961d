// Stand-in for the ad SDK's (avds) native ad with its own playing content (video). The stand-in
// network serves none of these, so resuming has nothing to restart.
package com.galtenor.kxqp.avds;

public class NativeAvdChild extends NativeAvd {

    public NativeAvdChild(int ad_source) {
        super(ad_source);
    }

    public void onResume() {
    }
}
