package io.github.prototypez.service;

import android.app.Activity;

/**
 * Stand-in for the service interface of the Huawei DRM module that MainActivity looks up through
 * AppJoint (obfuscated in the first commit as io.github.prototypez.a.a.a). The module checks the
 * app's licence for the activity; it is not part of this build, so AppJoint finds no
 * implementation.
 */
public interface HuaweiDrmService {
    void checkDrm(Activity activity);
}
