package com.galtenor.kxqp.sdk;

import android.content.Context;
import android.util.Log;

/**
 * STAND-IN for the outside analytics SDK's numbered app-event counter (the real SDK and its
 * collection server are not part of this project). Each call only writes the event number (and
 * its extra value) to the log. Nothing is sent anywhere.
 */
public class AppEvent {

    private static final String TAG = "AppEvent";

    public static void report(Context context, int event) {
        Log.d(TAG, "report " + event);
    }

    public static void report(Context context, int event, int value) {
        Log.d(TAG, "report " + event + " " + value);
    }

    public static void record(Context context, int event) {
        Log.d(TAG, "record " + event);
    }

    public static void recordEvent(Context context, int event) {
        Log.d(TAG, "recordEvent " + event);
    }

    public static void onEvent(Context context, int event) {
        Log.d(TAG, "onEvent " + event);
    }
}
