package com.galtenor.kxqp.sdk;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

/**
 * STAND-IN for the outside analytics SDK's string-field event reporter (the real SDK and its
 * collection server are not part of this project). It takes the fields as the app passes them
 * (event group, package, event name, values; some may be null) and only writes them to the log.
 * Nothing is sent anywhere.
 */
public class EventReporter {

    private static final String TAG = "EventReporter";

    public static void report(Context context, String... fields) {
        Log.d(TAG, "report " + Arrays.toString(fields));
    }

    public static void reportEvent(Context context, String... fields) {
        Log.d(TAG, "reportEvent " + Arrays.toString(fields));
    }
}
