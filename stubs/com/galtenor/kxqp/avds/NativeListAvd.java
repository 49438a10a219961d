// Stand-in for the ad SDK's (avds) app-icon native ad (ad types 3 and 6). It loads like NativeAvd;
// a view registered for interaction reports a click (action 103) when tapped.
package com.galtenor.kxqp.avds;

import android.view.View;

import java.util.List;

public class NativeListAvd extends NativeAvd {

    public NativeListAvd(int ad_source) {
        super(ad_source);
    }

    public void registerForViewInteraction(View view, List<View> clickViews, int index) {
        if (view == null) {
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(103);
            }
        });
    }
}
