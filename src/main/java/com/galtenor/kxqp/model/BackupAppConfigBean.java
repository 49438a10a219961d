package com.galtenor.kxqp.model;

import java.util.List;

/**
 * Server config for backing up apps, kept by GlobalConfigStore as Gson JSON under
 * "backup_app_config_value". Same envelope as GlobalConfigBean: code, msg and data, here the list
 * of package names the config covers. data is null, not empty, when the key is absent.
 */
public class BackupAppConfigBean {

    private int code;
    private String msg;
    private List<String> data;

    @Override
    public String toString() {
        return "BackupAppConfigBean{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }
}
