package com.galtenor.kxqp.platforms;

class AppShortcutGridAdapter$40$1$2 implements Runnable {
    final AppShortcutGridAdapter$40$1 parent;

    AppShortcutGridAdapter$40$1$2(AppShortcutGridAdapter$40$1 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        // If the upgrade fails, show the same deny dialog that a plain click shows.
        parent.owner.showDenyDialog();
    }
}
