package com.galtenor.kxqp.platforms;

import android.widget.BaseAdapter;

import com.galtenor.kxqp.ui.MainFragment;

import java.util.List;

/**
 * Base of the home grids' adapters: it knows the home fragment that hosts the grid and the
 * operations the uninstaller and the fragment use on any grid (refresh, add apps, uninstall,
 * the listener told about list changes).
 */
public abstract class ShortcutBaseAdapter extends BaseAdapter {
    protected MainFragment mFragment;

    public MainFragment getmFragment() {
        return mFragment;
    }

    public void setmFragment(MainFragment fragment) {
        mFragment = fragment;
    }

    /** Redraws the grid after its list changed. */
    public void notifyData() {
        notifyDataSetChanged();
    }

    /**
     * Adds the apps to the grid's list. Grids whose list comes only from their own loading (the
     * minify grid) ignore it.
     */
    public void addList(List<GaltenorAppInfo> list) {
    }

    /** Uninstalls the app from its space and removes its tile. */
    public abstract void uninstallApp(GaltenorAppInfo appInfo);

    /** The listener told when the grid's list changed; null when nobody listens. */
    public DataChangeListener getDataChangeListener() {
        return null;
    }
}
