package com.galtenor.kxqp.config;

/**
 * Settings built into the app, used when the server config gives none.
 */
public class LocalConfig {
    /**
     * Pre-starting the built-in apps (PlatSdk: the Kuaishou apps) when the server sends no
     * pre-start list.
     */
    private static final boolean PRE_START_ENABLED = true;

    public static boolean isPreStartEnabled() {
        return PRE_START_ENABLED;
    }
}
