/*
 * STAND-IN for the package manager of the 64-bit companion's virtualization engine (outside
 * code, not rebuilt). The one engine stand-in (vm.AppInfoCache) keeps the installs of every
 * space, so this answers from it.
 */
package com.galtenor.kxqp.sandbox;

import android.content.pm.ApplicationInfo;

import com.galtenor.kxqp.vm.AppInfoCache;

public class VirtualAppManager {
    private static final VirtualAppManager INSTANCE = new VirtualAppManager();

    public static VirtualAppManager getInstance() {
        return INSTANCE;
    }

    /** The app as installed in the user's space, or null when it is not installed there. */
    public ApplicationInfo getApplicationInfo(int uid, String pkg, int flags) {
        return AppInfoCache.getInstance().getApplicationInfo(uid, pkg, flags);
    }
}
