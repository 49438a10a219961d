/*
 * Supplies push settings by handing each lookup to app-wide singletons and constants: versions
 * come from the version manager, the user id and its enabled flag from the config manager, the
 * push URL from a shared constant, and the service class name from the service class itself.
 */
package com.android.spush;

import android.content.Context;

import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.appmanager.util.CommonData;
import com.galtenor.appmanager.util.ConfigManager;

public class DefaultPushEnvironment extends PushEnvironment {

    @Override
    public String getAppVersion(Context context) {
        return VersionManager.getInstance().getAppVersion();
    }

    @Override
    public String getUid(Context context) {
        return ConfigManager.getInstance().getUid(context);
    }

    @Override
    public boolean isUidEnabled(Context context) {
        return ConfigManager.getInstance().isUidEnabled(context);
    }

    @Override
    public String getCompVersion(Context context) {
        VersionManager vm = VersionManager.getInstance();
        // init runs with the given context before the component version is read, on every call.
        vm.init(context);
        return vm.getCompVersion();
    }

    @Override
    public String getServiceClassName(Context context) {
        return SmtServService.class.getName();
    }

    @Override
    public String getPushUrl(Context context) {
        return CommonData.PUSH_MESS_URL;
    }
}
