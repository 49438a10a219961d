package com.galtenor.kxqp.ui.minify.util;

import android.content.Context;

import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.common.PrefsHelper;

import java.util.Collections;
import java.util.List;

/**
 * Spaces (uids) of an app's clones, read from the clone registry (VersionManager's app lists),
 * and whether the simplified (minify) home screen is on.
 */
public class MinifyModeUtil {

    private static VersionManager registry(Context context) {
        VersionManager vm = VersionManager.getInstance();
        vm.init(context);
        return vm;
    }

    /** The first space holding a clone of pkg; 0 when none does. */
    public static int getUid(Context context, String pkg) {
        VersionManager vm = registry(context);
        List<Integer> uids = vm.getSpaceUids();
        Collections.sort(uids);
        for (int uid : uids) {
            if (vm.getGameInfo(pkg, uid) != null) {
                return uid;
            }
        }
        return 0;
    }

    /** The newest space holding a clone of pkg (the highest uid); 0 when none does. */
    public static int getEnabledUid(Context context, String pkg) {
        VersionManager vm = registry(context);
        int enabled = 0;
        for (int uid : vm.getSpaceUids()) {
            if (uid > enabled && vm.getGameInfo(pkg, uid) != null) {
                enabled = uid;
            }
        }
        return enabled;
    }

    /** The lowest space not yet holding a clone of pkg: where the next copy goes. */
    public static int getNextUid(Context context, String pkg) {
        VersionManager vm = registry(context);
        int uid = 0;
        while (vm.getGameInfo(pkg, uid) != null) {
            uid++;
        }
        return uid;
    }

    /** Same answer as getNextUid, for logging. */
    public static int peekNextUid(Context context, String pkg) {
        return getNextUid(context, pkg);
    }

    /** Whether the home screen shows the minify grid (MainFragment records it when it builds the grid). */
    public static boolean isMinifyMode(Context context) {
        return PrefsHelper.getBoolean(context, "sundry_config", "minify_mode", false);
    }
}
