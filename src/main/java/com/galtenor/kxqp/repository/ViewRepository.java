package com.galtenor.kxqp.repository;

import android.content.Context;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps views inflated ahead of time under a name (e.g. the home layout "ly_mainactivity") so a
 * screen can take one instead of inflating it again. getView hands the view out once;
 * destroyView drops what is kept under the name.
 */
public class ViewRepository {
    private static ViewRepository instance;
    private final Map<String, View> views = new HashMap<>();

    private ViewRepository() {
    }

    public static synchronized ViewRepository getInstance(Context context) {
        if (instance == null) {
            instance = new ViewRepository();
        }
        return instance;
    }

    /** The view kept under name, or null; it is handed out only once. */
    public synchronized View getView(String name) {
        return views.remove(name);
    }

    public synchronized void destroyView(String name) {
        views.remove(name);
    }
}
