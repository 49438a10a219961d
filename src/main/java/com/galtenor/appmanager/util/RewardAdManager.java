package com.galtenor.appmanager.util;

import android.content.Context;

/**
 * State of the reward an ad grants: the last pay/free-trial status the server answered
 * (1 success, 2 failure, 3 error) and the type of reward waiting to be handed in (0 = none,
 * 1001 = a reward that is handed in with the next status).
 */
public class RewardAdManager {
    private static RewardAdManager instance;
    private int serverStatus;
    private int rewardType;

    public static synchronized RewardAdManager getInstance() {
        if (instance == null) {
            instance = new RewardAdManager();
        }
        return instance;
    }

    public synchronized void setServerStatus(int status) {
        serverStatus = status;
    }

    public synchronized int getRewardType() {
        return rewardType;
    }

    /**
     * Hands in the waiting reward with the server's status: on success with status 1 the reward
     * counts as given and nothing is waiting any more; otherwise it stays waiting.
     */
    public synchronized void submitReward(boolean success, int status, Context context) {
        serverStatus = status;
        if (success && status == 1) {
            rewardType = 0;
        }
    }
}
