package com.galtenor.kxqp.platforms;

class AppShortcutGridAdapter$14$1$1 implements Runnable {
    final AppShortcutGridAdapter$14$1 parent;

    AppShortcutGridAdapter$14$1$1(AppShortcutGridAdapter$14$1 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        // Replays the original tap so onClick runs all of its checks again after the upgrade.
        parent.view.performClick();
    }
}
