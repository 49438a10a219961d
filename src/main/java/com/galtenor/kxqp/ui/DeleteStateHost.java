package com.galtenor.kxqp.ui;

/**
 * A screen that hosts the app grid and its delete (edit) mode; the grid tells it when delete
 * mode is switched on or off, so the back key can leave that mode first.
 */
public interface DeleteStateHost {
    void setDeleteMode(boolean deleteMode);
}
