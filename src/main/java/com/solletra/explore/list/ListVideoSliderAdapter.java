/*
 * Supplies one ListVideoPlayerFragment per argument Bundle to a pager and forwards play and pause
 * requests to those fragments. Bundles are appended with addFragment. Fragments created in getItem
 * or reported as current in setPrimaryItem are remembered by position, and position and playing
 * hold the last play request, so a page that becomes primary later can start by itself.
 */
package com.solletra.explore.list;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

class ListVideoSliderAdapter extends FragmentStatePagerAdapter {
    private final List<Bundle> fragments = new ArrayList<>(5);
    /**
     * Last fragment seen at each page position, filled by getItem and setPrimaryItem.
     */
    private final Map<Integer, ListVideoPlayerFragment> weakFragments = new WeakHashMap<>(5);

    private int position;
    private boolean playing;

    ListVideoSliderAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        // With no bundles, one page is still reported; getItem builds it without arguments as a
        // loading placeholder.
        return fragments.isEmpty() ? 1 : fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged, so
        // bundles added after clear() reach fresh fragments.
        return POSITION_NONE;
    }

    void addFragment(Bundle object) {
        fragments.add(object);
    }

    @Override
    public ListVideoPlayerFragment getItem(int position) {
        final ListVideoPlayerFragment fragment = new ListVideoPlayerFragment();
        weakFragments.put(position, fragment);
        // Positions beyond the bundle list, such as the placeholder, get no arguments.
        if (fragments.size() > position) {
            fragment.setArguments(fragments.get(position));
        }
        return fragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        final ListVideoPlayerFragment fragment = (ListVideoPlayerFragment) object;
        weakFragments.put(position, fragment);

        // Starts a page that becomes primary after play(position) was already called for it;
        // isAdded() skips fragments not attached to an activity.
        if (this.position == position && playing && fragment.isAdded()) {
            fragment.play();
        }
    }

    public void play(int position) {
        this.position = position;
        playing = true;
        // Indices 0 to size()-1 are looked up, and a missing entry yields null and is skipped.
        // Example: with fragments at 0, 1 and 2, play(1) plays page 1 and pauses pages 0 and 2.
        for (int i = 0; i < weakFragments.size(); i++) {
            ListVideoPlayerFragment fragment = weakFragments.get(i);
            if (position == i) {
                if (fragment != null) {
                    fragment.play();
                }
            } else {
                if (fragment != null) {
                    fragment.pause();
                }
            }
        }
    }


    public void clear() {
        fragments.clear();
    }

    public void pause() {
        playing = false;
        for (int i = 0; i < weakFragments.size(); i++) {
            ListVideoPlayerFragment fragment = weakFragments.get(i);
            if (fragment != null) {
                fragment.pause();
            }
        }
    }
}
