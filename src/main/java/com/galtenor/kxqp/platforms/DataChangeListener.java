package com.galtenor.kxqp.platforms;

/** Told when a home grid's list of apps changed (added, removed or moved). */
public interface DataChangeListener {
    void onDataChanged();
}
