/*
 * STAND-IN for com.aspsine.swipetoloadlayout.OnRefreshListener of the SwipeToLoadLayout library
 * (github Aspsine/SwipeToLoadLayout), which Maven Central does not serve. Same name and method.
 */
package com.aspsine.swipetoloadlayout;

public interface OnRefreshListener {
    void onRefresh();
}
