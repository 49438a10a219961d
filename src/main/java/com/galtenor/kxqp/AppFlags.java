package com.galtenor.kxqp;

/**
 * Process-wide UI state flags shared between the home screens, the add page and the stream
 * pages. Each is written by one screen and read by another.
 */
public class AppFlags {
    /** The space uid the multiple-mode grid is showing (-1 before one is chosen). */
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
}
