package com.galtenor.kxqp.ui;

import android.os.Bundle;
import android.util.Log;

import com.galtenor.appmanager.util.RewardAdUtil;
import com.galtenor.appmanager.util.ToastUtil;
import com.galtenor.kxqp.R;
import com.galtenor.kxqp.avds.AvdRewardCallBack;
import com.galtenor.kxqp.avds.Avds_TongjiData;

/**
 * 广告奖励页面：进入后加载并播放激励广告，看完、关闭或无广告时结束。
 */
public class AdAwardActivity extends BaseActivity {
    private static final String TAG = "AdAwardActivity";
    /** 激励广告点位：3 表示看完即结束，不再接付费或试用流程 */
    private static final int REWARD_POSITION = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_award);
        RewardAdUtil.getInstance(this).checkToReward(this, REWARD_POSITION, new AvdRewardCallBack() {
            @Override
            public void onComplete() {
                Log.d(TAG, "onComplete");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(AdAwardActivity.this, R.string.ad_award_complete);
                        finish();
                    }
                });
            }

            @Override
            public void onError(Avds_TongjiData tongjiData, String msg, int requestStep) {
                Log.d(TAG, "onError: " + msg + ", step = " + requestStep);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(AdAwardActivity.this, R.string.ad_award_no_ad);
                        finish();
                    }
                });
            }

            @Override
            public void onAdClose() {
                Log.d(TAG, "onAdClose");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        });
    }
}
