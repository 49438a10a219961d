package com.galtenor.appmanager.util;

/**
 * Names of the marker files kept in the app's data directory: the temporary file that holds back
 * binding the engine service while it exists, and the file the home grid removes when the
 * engine is restarted.
 */
public class FileNameProvider {
    private static final FileNameProvider INSTANCE = new FileNameProvider();

    public static FileNameProvider getInstance() {
        return INSTANCE;
    }

    public String getTmpFileName() {
        return "lb_stop.tmp";
    }

    public String getFileName() {
        return "lb_stop.flag";
    }
}
