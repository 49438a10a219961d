package com.galtenor.kxqp.platforms;

class AppShortcutGridAdapter$14$1$2 implements Runnable {
    final AppShortcutGridAdapter$14$1 parent;

    AppShortcutGridAdapter$14$1$2(AppShortcutGridAdapter$14$1 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        // If the upgrade fails, open the same purchase page that a plain tap opens.
        parent.owner.openPayPage();
    }
}
