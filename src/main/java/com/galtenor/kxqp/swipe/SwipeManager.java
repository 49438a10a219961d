package com.galtenor.kxqp.swipe;

/**
 * Edge-swipe gesture manager. Screens call refresh() when they come to the front or regain focus
 * so the gesture area follows the current window. The first commit has no edge-swipe window, so
 * there is nothing to re-attach yet.
 */
public class SwipeManager {
    public static void refresh() {
    }
}
