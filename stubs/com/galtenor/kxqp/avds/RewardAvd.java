// Stand-in for the ad SDK's (avds) reward video. With fill (a test's AvdsFactory.setFill(true))
// it plays a placeholder "video": a dialog counting down VIDEO_SECONDS; reaching the end reports
// onComplete, and closing the dialog after that reports onAdClose (closing before the end is a
// skip: neither onComplete nor onAdClose, so nothing is granted). Without fill it reports an
// error, as a network with no ad to give does.
package com.galtenor.kxqp.avds;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RewardAvd {
    static final int VIDEO_SECONDS = 5;

    private final int ad_source;

    public RewardAvd(int ad_source) {
        this.ad_source = ad_source;
    }

    public static class Prams {
        int positionId;

        public Prams setPositionId(int positionId) {
            this.positionId = positionId;
            return this;
        }
    }

    public void applyReward(Activity activity, AvdRewardCallBack callBack) {
        applyReward(activity, new Prams(), callBack);
    }

    public void applyReward(Activity activity, Prams prams, final AvdRewardCallBack callBack) {
        final Avds_TongjiData data = new Avds_TongjiData(ad_source);
        if (!AvdsFactory.hasFill() || activity == null || activity.isFinishing()) {
            if (callBack != null) {
                callBack.onError(data, "no fill", 1);
            }
            return;
        }
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        final TextView video = new TextView(activity);
        video.setGravity(Gravity.CENTER);
        Button close = new Button(activity);
        close.setText("关闭");
        root.addView(video);
        root.addView(close);

        final Dialog dialog = new Dialog(activity);
        dialog.setCancelable(false);
        dialog.setContentView(root);
        final Handler handler = new Handler(Looper.getMainLooper());
        final int[] left = {VIDEO_SECONDS};
        final boolean[] ended = {false};
        final Runnable tick = new Runnable() {
            @Override
            public void run() {
                if (left[0] > 0) {
                    video.setText("视频广告 " + left[0]);
                    left[0]--;
                    handler.postDelayed(this, 1000);
                } else {
                    video.setText("视频广告 播放完毕");
                    ended[0] = true;
                    if (callBack != null) {
                        callBack.onComplete();
                    }
                }
            }
        };
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeCallbacks(tick);
                dialog.dismiss();
                // the app takes onAdClose as the end of a watched video (SDKs with a close
                // callback): a skip before the end reports nothing
                if (callBack != null && ended[0]) {
                    callBack.onAdClose();
                }
            }
        });
        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    callBack.onAdclick(data);
                }
            }
        });
        dialog.show();
        if (callBack != null) {
            callBack.onAdLoaded(null, data);
            callBack.onAdShow();
        }
        tick.run();
    }
}
