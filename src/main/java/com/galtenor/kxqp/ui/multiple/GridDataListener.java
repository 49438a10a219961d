package com.galtenor.kxqp.ui.multiple;

/**
 * Told by CustomGridView's adapter after its data was refreshed, with the uid of the grid's apps.
 */
public interface GridDataListener {
    void onDataChanged(int uid);
}
