package com.mycompany.myapp;

import android.app.Activity;

/**
 * Stand-in for GameMouth, a hook from the com.mycompany.myapp package (the package of the
 * repackaging toolkit Miscellaneous, not of the app itself). Its code is not in the tree and
 * nothing of the app depends on what it does, so init does nothing here.
 */
public class GameMouth {
    public static void init(Activity activity) {
    }
}
