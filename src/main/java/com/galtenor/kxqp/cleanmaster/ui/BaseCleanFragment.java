/*
 * Base for cleaning-screen fragments that show a checkable list of file paths, keep the host
 * activity's select-all control in step with it, and delete the checked files off the main thread.
 * onCreate builds the view through the subclass's initView. Then, only when the shared CleanConfig
 * has selected apps and CleanData holds at least one group map, it takes the first map and calls
 * bindData, which sets adapter and currentGroup. Selection lives in the adapter's checkedMap,
 * keyed by path; selectAll, deleteSelected and updateSelectAllState read and write it, then push
 * the all-selected flag to the DeepCleanActivity host.
 */
package com.galtenor.kxqp.cleanmaster.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galtenor.kxqp.cleanmaster.CleanData;
import com.galtenor.kxqp.cleanmaster.config.CleanConfig;
import com.galtenor.appmanager.util.ThreadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseCleanFragment extends Fragment implements View.OnClickListener {

    protected Context context;
    protected CleanConfig cleaner;
    protected Map<String, CleanData.CleanItem> groupMap;
    protected CleanData.CleanItem currentGroup;
    protected DeepCleanActivity activity;
    protected View rootView;
    protected TextView noticeView;
    protected SelectableAdapter adapter;

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment; cleanFiles relies on this to run its callback back on that thread.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    protected abstract void initView();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity();
        // The host must be a DeepCleanActivity; any other host makes this cast throw
        // ClassCastException.
        activity = (DeepCleanActivity) context;
        // initView runs before the early return below, so rootView exists even when no data is
        // bound.
        initView();

        cleaner = CleanConfig.getInstance();
        // Without selected apps or any group, bindData is skipped and adapter stays null; the null
        // checks in the selection methods below cover that case.
        if (cleaner.getSelectedApps() == null || CleanData.cleanGroups.isEmpty()) {
            return;
        }

        groupMap = CleanData.cleanGroups.get(0);
        bindData();
    }

    /**
     * On a background thread, deletes only paths that exist as regular files, skipping directories
     * and missing paths, then posts callback.onFinish through handler; callback is called
     * unconditionally, so it must be non-null.
     */
    public void cleanFiles(final List<String> files, final OnFinishCallback callback) {
        Log.d("CleanFragment", "cleanFile: start");
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                for (String f : files) {
                    File file = new File(f);
                    if (file.exists() && file.isFile()) {
                        file.delete();
                    }
                }

                handler.post(new Runnable() {
                    public void run() {
                        callback.onFinish();
                    }
                });
            }
        });
    }

    protected abstract void bindData();

    protected void updateSelectAllState() {
        if (adapter == null || adapter.files == null) {
            return;
        }
        boolean allSelected = true;
        // An empty list counts as not all selected, so the host's select-all box is cleared once
        // nothing is left.
        if (!adapter.files.isEmpty()) {
            for (String file : adapter.files) {
                if (!adapter.isChecked(file)) {
                    allSelected = false;
                    break;
                }
            }
        } else {
            allSelected = false;
        }

        activity.setSelectAllChecked(allSelected);

    }

    @Override
    public void onClick(View v) {

    }

    protected void deleteSelected() {
        if (adapter == null || adapter.files == null) {
            return;
        }
        final List<String> selected = new ArrayList<>();
        final List<String> unSelect = new ArrayList<>();

        // Checked paths are dropped from checkedMap as they are collected, so removed files leave
        // no stale selection. Example: files [a, b, c] with only b checked gives selected [b] and
        // unSelect [a, c].
        for (String s : adapter.files) {
            if (adapter.isChecked(s)) {
                selected.add(s);
                adapter.checkedMap.remove(s);
            } else {
                unSelect.add(s);
            }
        }

        if (selected.isEmpty()) {
            return;
        }
        // The list shrinks and redraws before any file is deleted, so the UI updates at once while
        // deletion runs later in the background.
        adapter.setFiles(unSelect);
        adapter.notifyDataSetChanged();

        if (currentGroup != null) {
            currentGroup.description = cleaner.describe(currentGroup.path);
            currentGroup.files = unSelect;
        }

        updateSelectAllState();

        cleanFiles(selected, new OnFinishCallback() {
            @Override
            public void onFinish() {
                Log.d("CleanFragment", "onFinish: ");
            }
        });

    }

    protected void selectAll(boolean isSelect) {
        if (adapter == null || adapter.files == null || adapter.files.isEmpty()) {
            return;
        }
        activity.setSelectAllChecked(isSelect);

        for (String file : adapter.files) {
            adapter.checkedMap.put(file, isSelect);
        }
        adapter.notifyDataSetChanged();
    }

    interface OnFinishCallback {
        void onFinish();
    }

    protected abstract class SelectableAdapter extends BaseAdapter {
        protected LinkedHashMap<String, Boolean> checkedMap = new LinkedHashMap<>();
        protected ArrayList<String> files = new ArrayList<>();

        /**
         * Recomputes the all-selected flag over every path after each single toggle; with an empty
         * files list the loop never runs and true is reported.
         */
        protected void setChecked(String path, boolean isChecked) {
            checkedMap.put(path, isChecked);

            boolean allSelected = true;
            for (String file : files) {
                if (!isChecked(file)) {
                    allSelected = false;
                    break;
                }
            }
            activity.setSelectAllChecked(allSelected);
        }

        protected void setFiles(List<String> f) {
            files.clear();
            files.addAll(f);
        }

        protected boolean isChecked(String path) {
            Boolean isChecked = checkedMap.get(path);
            // Paths never toggled have no entry and read as unchecked.
            if (isChecked == null) {
                return false;
            }
            return isChecked;
        }

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
    }
}
