package com.galtenor.kxqp.ui.provider;

/**
 * Process-wide flags about how a clone was last started, read by the home screen.
 */
public class MultiContentProvider {
    /** A clone was just started from the add page. */
    public static boolean startedFromAddPage;
    /** A clone was started from the multi-copy (grid) entry. */
    public static boolean launchedFromMulti;
    /** The home screen must switch account when it comes back. */
    public static boolean needSwitchAccount;
}
