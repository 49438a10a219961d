/*
 * Holds one target screen for a device, as a package and activity to open, plus a hint that
 * getLocalizedHint turns into the guide's dialog text. Guideline reads the package, the activity
 * and the localized hint. DeviceProfile uses the package and activity to test whether the screen
 * exists.
 */
package com.galtenor.kxqp.guideline.device;

import android.content.Context;

import com.galtenor.kxqp.swipe.notch.NotchHelper;

public class AppInfo {
    String packageName;
    String activityName;
    String hint;
    String defaultHint;
    String keyOfNoProp;

    public AppInfo(String packageName, String activityName, String hint, String defaultHint) {
        this.packageName = packageName;
        this.activityName = activityName;
        this.hint = hint;
        this.defaultHint = defaultHint;
    }

    /**
     * Only this constructor sets keyOfNoProp; the four-argument one leaves it null.
     */
    public AppInfo(String packageName, String activityName, String hint, String defaultHint, String keyOfNoProp) {
        this.packageName = packageName;
        this.activityName = activityName;
        this.hint = hint;
        this.defaultHint = defaultHint;
        this.keyOfNoProp = keyOfNoProp;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getLocalizedHint(Context context) {
        // The stored hint is resolved through NotchHelper with the given context. defaultHint is
        // not used here and appears only in toString.
        return NotchHelper.getString(context, hint);
    }

    public String getActivityName() {
        return activityName;
    }

    public String getKeyOfNoProp() {
        return keyOfNoProp;
    }

    @Override
    public String toString() {
        return "AppInfo{" +
                "packageName='" + packageName + '\'' +
                ", activityName='" + activityName + '\'' +
                ", hint='" + hint + '\'' +
                ", defaultHint='" + defaultHint + '\'' +
                ", keyOfNoProp='" + keyOfNoProp + '\'' +
                '}';
    }
}
