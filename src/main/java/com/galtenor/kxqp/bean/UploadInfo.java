package com.galtenor.kxqp.bean;

import android.text.TextUtils;

/**
 * An apk upload target from the server: which app (pkg) to upload, the stored file name, the
 * upload host and its token. The action is the upload type as a number ("0" = the app's apk).
 */
public class UploadInfo {
    private final String action;
    private final String filename;
    private final String pkg;
    private final String token;
    private final String host;

    public UploadInfo(String action, String filename, String pkg, String token, String host) {
        this.action = action;
        this.filename = filename;
        this.pkg = pkg;
        this.token = token;
        this.host = host;
    }

    /**
     * Valid when every field is set and the action is a number.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(action) && !TextUtils.isEmpty(filename) && !TextUtils.isEmpty(pkg)
                && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(host) && getType() >= 0;
    }

    /**
     * The action as a number, or -1 when it is not one.
     */
    public int getType() {
        try {
            return Integer.parseInt(action.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    public String getAction() {
        return action;
    }

    public String getFilename() {
        return filename;
    }

    public String getPkg() {
        return pkg;
    }

    public String getToken() {
        return token;
    }

    public String getHost() {
        return host;
    }

    @Override
    public String toString() {
        return "UploadInfo{action=" + action + ", filename=" + filename + ", pkg=" + pkg
                + ", host=" + host + "}";
    }
}
