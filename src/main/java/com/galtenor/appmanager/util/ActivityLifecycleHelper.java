package com.galtenor.appmanager.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the fragment activities that are alive (registered in onCreate, unregistered in
 * onDestroy), in the order they were created.
 */
public class ActivityLifecycleHelper {
    private static ActivityLifecycleHelper instance;
    private final List<Activity> activities = new ArrayList<>();

    public static synchronized ActivityLifecycleHelper getInstance() {
        if (instance == null) {
            instance = new ActivityLifecycleHelper();
        }
        return instance;
    }

    public synchronized void register(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public synchronized void unregister(Activity activity) {
        activities.remove(activity);
    }
}
