package com.galtenor.kxqp.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.galtenor.kxqp.swipe.GlobalConfigStore;

/**
 * Base fragment that keeps the last value from GlobalConfigStore.getState and calls refreshState
 * only when that value changes; subclasses override refreshState to redraw.
 */
public class BaseFragment extends Fragment {
    protected Context context;
    protected BaseFragment fragment;
    protected boolean viewCreated;
    protected int containerId;
    private int lastState;

    private void stopLoading() {
    }

    /**
     * The result of canLoad is discarded here, so onResume runs whether or not loading is allowed.
     */
    private void startLoading() {
        canLoad();
        onResume();
    }

    @Override
    public void onResume() {
        super.onResume();
        int style = GlobalConfigStore.getState(context);
        //状态未变化时不需要刷新
        if(style == lastState){
            return;
        }
        // The new value is stored before refreshState, so a call to onResume made during the refresh
        // finds no change and does not recurse.
        lastState = style;
        refreshState();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container != null) {
            containerId = container.getId();
        }
        // Seeds the value at view creation, so the first onResume afterwards refreshes only if the state
        // changed in between.
        lastState = GlobalConfigStore.getState(context);
        viewCreated = true;
        canLoad();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void refreshState() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragment = this;
        // Null on first creation; only a recreated fragment replays the saved hidden flag, read
        // under the same key that e writes.
        if (savedInstanceState != null) {
            //恢复保存时的显示/隐藏状态
            boolean hidden = savedInstanceState.getBoolean("STATE_SAVE_IS_HIDDEN");
            final FragmentTransaction transaction = getFragmentManager().beginTransaction();
            if (hidden) {
                transaction.hide(this);
            } else {
                transaction.show(this);
            }
            transaction.commit();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loading starts only once the view exists; every other combination goes to stopLoading,
        // which does nothing.
        if (isVisibleToUser && viewCreated) {
            startLoading();
        } else {
            stopLoading();
        }
    }

    /**
     * 保存隐藏状态和添加状态。
     *
     * @param outState Bundle in which to place your saved state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("STATE_SAVE_IS_HIDDEN", isHidden());
        outState.putBoolean("STATE_SAVE_IS_ADD", isAdded());
    }

    protected boolean canLoad() {
        // False until onCreateView sets viewCreated; nothing here sets it back to false.
        return viewCreated && getUserVisibleHint();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
