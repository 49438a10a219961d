package com.galtenor.appmanager.util;

import android.content.Context;

import com.galtenor.kxqp.GameInfo;
import com.galtenor.kxqp.VersionManager;

import java.util.ArrayList;

/**
 * Picks the spaces for adding several copies of one app at once.
 */
public class BatchAddUtil {

    /**
     * The amount lowest uids whose space does not hold the app yet, in rising order.
     */
    public static ArrayList<Integer> getBatchUids(Context context, GameInfo gameInfo, int amount) {
        ArrayList<Integer> uids = new ArrayList<>();
        if (gameInfo == null || gameInfo.pkg == null) {
            return uids;
        }
        VersionManager vm = VersionManager.getInstance();
        vm.init(context);
        for (int uid = 0; uids.size() < amount; uid++) {
            if (vm.getGameInfo(gameInfo.pkg, uid) == null) {
                uids.add(uid);
            }
        }
        return uids;
    }
}
