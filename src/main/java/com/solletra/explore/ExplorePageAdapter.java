/*
 * Supplies the two explore pages, a list at index 0 and a map at any other index, and tracks them
 * so their visibility can be switched together. Pages are recorded by index both when created in
 * getItem and when made primary in setPrimaryItem. setSelected and updateVisibility walk that map
 * to call setVisible on each page. The index stored by setSelected decides which page
 * updateVisibility shows.
 */
package com.solletra.explore;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.solletra.core.BaseFragment;
import com.solletra.explore.list.ListVideoFragment;
import com.solletra.explore.map.MapFragment;

import java.util.Set;
import java.util.WeakHashMap;

class ExplorePageAdapter extends FragmentStatePagerAdapter {

    /**
     * Page fragments keyed by page index, filled by getItem and setPrimaryItem.
     */
    private WeakHashMap<Integer, BaseFragment> mFragments;
    private BaseFragment currentFragment;
    private int position;


    ExplorePageAdapter(FragmentManager fm) {
        super(fm);
        mFragments = new WeakHashMap<>();
    }


    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        if (position == 0) {
            fragment = new ListVideoFragment();
        } else {
            fragment = new MapFragment();
        }
        mFragments.put(position, (BaseFragment) fragment);
        return fragment;
    }


    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Fragments restored from saved state do not pass through getItem, so recording the
        // primary item here keeps them reachable by index.
        mFragments.put(position, (BaseFragment) object);
        currentFragment = (BaseFragment) object;

    }


    @Override
    public int getCount() {
        return 2;
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return position == 0 ? "LIST" : "MAP";
    }


    BaseFragment getCurrentFragment() {
        return currentFragment;
    }


    void updateVisibility(boolean isVisibleToUser) {
        Set<Integer> keys = mFragments.keySet();
        for (Integer key : keys) {
            if (isVisibleToUser) {
                // Example: with position 1 selected, showing the screen calls setVisible(true)
                // only on the map page, while hiding it calls setVisible(false) on both pages.
                if (position == key) {
                    mFragments.get(position).setVisible(true);
                }
            } else {
                mFragments.get(key).setVisible(false);
            }
        }
    }


    public void setSelected(int position) {
        this.position = position;
        Set<Integer> ids = mFragments.keySet();
        for (Integer id : ids) {
            BaseFragment fragment = mFragments.get(id);
            // For example, setSelected(0) makes the list page visible and hides the map page.
            fragment.setVisible(id == position);
        }
    }
}
