// Stand-in for the short-video (KS) content SDK's factory. The stand-in network has no feed to
// give unless a test switches fill on with setFill(true): by default getStreamAd answers null (no
// fill), so the stream shows no short-video channel. With fill, the feed's fragment is a plain
// placeholder page.
package com.galtenor.kxqp.stream.util;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galtenor.kxqp.stream.impl.StreamAd;

public class StreamFactory {
    private static boolean fill = false;

    /** Test control only: whether the stand-in network fills requests. */
    public static void setFill(boolean fill) {
        StreamFactory.fill = fill;
    }

    public static StreamAd getStreamAd(Context context, int plat) {
        if (!fill || context == null) {
            return null;
        }
        return new StreamAd(context, plat, 0, null);
    }

    public static Fragment getStreamFragment(StreamAd streamAd) {
        if (streamAd == null) {
            return null;
        }
        return new PlaceholderFragment();
    }

    /** The feed's page: a plain placeholder that says what it stands for. */
    public static class PlaceholderFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView textView = new TextView(inflater.getContext());
            textView.setGravity(Gravity.CENTER);
            textView.setText("短视频（占位）");
            return textView;
        }
    }
}
