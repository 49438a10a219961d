// Stand-in for the ad SDK's (avds) base splash callback: every event of AvdSplashCallBack with an
// empty body, for subclasses to override.
package com.galtenor.kxqp.avds;

public class AvdSplashCallBackImp implements AvdSplashCallBack {
    @Override
    public void onAdDismissed() {
    }
}
