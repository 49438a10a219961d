package com.galtenor.kxqp;

/**
 * Process-wide UI state flags shared between the home screens, the add page and the stream
 * pages. Each is written by one screen and read by another.
 */
public class AppFlags {
    /** The uid of the tiled grid in its drag mode (a tile's long press; a tap leaves it), else -1. */
    public static int currentUid = -1;
    /** Set while a finger is down on the multiple-mode grid. */
    public static boolean isTouching;
    /** Set when the last launch was routed to the 64-bit companion. */
    public static boolean useArm64;
    /** Back on the home screen moves the task to the back instead of finishing. */
    public static boolean keepInBackground;
    /** Set once MainActivity moved its task to the back. */
    public static boolean movedToBack;
    /** Whether the add page still shows the pay hint. */
    public static boolean showPayHint = true;
    /** Whether the stream page intercepts resource (back/scroll) handling. */
    public static boolean resources;
    /** Scroll state of the news web page, and the one before it. */
    public static int webScrollState;
    public static int lastWebScrollState;
    /** Long-press state of the minify grid's cells (-2147483640 while the grid is in edit mode). */
    public static int popupState;
    /** Set when the last launch was handed to the 64-bit companion with the share rule. */
    public static boolean shareRule;
    /** Set while the minify grid waits for the user to pick a group. */
    public static boolean refreshPending;
    /** Whether the minify grid currently shows its group previews. */
    public static boolean previewShown;
    /** Set once an app was handed to the plugin (64-bit) install path. */
    public static boolean pluginInstalling;
    /** Set while the launch progress is shown for a 64-bit or native app. */
    public static boolean isProgressShowing;
    /** While set, the home grid's data changes without a redraw. */
    public static boolean skipListNotify;
    /** Background of the home grid's items: 0 plain, otherwise themed. */
    public static int itemBgMode;
    /** Set while the last-used icon plays its animation. */
    public static boolean lastUseAnimating;
    /** Set when the launch window was already dealt with for this launch. */
    public static boolean launchWindowHandled;
    /** Keeps the launch window open across the next resume. */
    public static boolean keepLaunchWindow;
    /** The next pause of the home screen is ignored once. */
    public static boolean skipNextPause;
}
