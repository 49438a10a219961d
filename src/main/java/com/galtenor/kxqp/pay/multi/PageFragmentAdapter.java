/*
 * Supplies a replaceable list of fragments to a ViewPager; setFragments removes the old fragments
 * from the manager before swapping in the new list.
 */
package com.galtenor.kxqp.pay.multi;

import android.util.Log;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

/**
 * 多级支付界面adapter
 */

public class PageFragmentAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;
    private FragmentManager fragmentManager;

    public PageFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
        this.fragmentManager = fm;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged,
        // which setFragments needs so that the new list is shown.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        // The modulo wraps a position onto the list, so position 4 with 3 fragments gives index 1.
        return fragments.get(position % fragments.size());
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Log.d("PageFragmentAdapter", "instantiateItem: position=" + position);
        return super.instantiateItem(container, position);
    }

    public void setFragments(List<Fragment> fragments) {
        if (this.fragments != null) {
            // The old fragments are removed and the transaction is executed at once, so the
            // manager no longer holds them when the pager instantiates the new ones.
            FragmentTransaction ft = fragmentManager.beginTransaction();
            for (Fragment f : this.fragments) {
                ft.remove(f);
            }
            ft.commit();
            fragmentManager.executePendingTransactions();
        }
        this.fragments = fragments;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return fragments.size();
    }
}
