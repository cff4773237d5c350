/*
 * Supplies the three search pages to the pager (0 video, 1 user, 2 tag) and sends the current
 * query to one of them. Each page is tracked through weak references that getItem and
 * setPrimaryItem refresh. currentFragment is set by focus when a tab is selected, and
 * primaryFragment tracks the page the pager shows. Before the first focus call, setPrimaryItem and
 * setQuery search on the shown page; afterward, only setQuery and focus search, and only on the
 * focused page.
 */
package com.solletra.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.solletra.core.Route;
import com.solletra.search.tag.SearchTagFragment;
import com.solletra.search.user.SearchUserFragment;
import com.solletra.search.video.SearchVideoFragment;

import java.lang.ref.WeakReference;

class SearchFragmentAdapter extends FragmentStatePagerAdapter {
    private Route route;
    private String query;

    SearchFragmentAdapter(FragmentManager fm, String query, Route route) {
        super(fm);
        this.query = query;
        this.route = route;
        init();
    }

    private void init() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("ROUTE", route);
        bundle.putString("query", query);
    }

    /**
     * Weak references leave page lifetimes to the fragment manager; get() on them can return null
     * once a page is gone.
     */
    private WeakReference<SearchVideoFragment> searchVideo;
    private WeakReference<SearchUserFragment> searchUser;
    private WeakReference<SearchTagFragment> searchTag;
    /**
     * Null until the first focus that finds a recorded page; after that the shown code only ever
     * replaces it, never clears it.
     */
    private WeakReference<SearchBaseFragment> currentFragment;
    /**
     * The page the pager shows; a query reaches it while no page is focused.
     */
    private WeakReference<SearchBaseFragment> primaryFragment;

    /**
     * Each call builds a fresh page and records it. A position outside 0–2 returns null, but
     * getCount limits the pager to 0–2.
     */
    @Override
    public Fragment getItem(int position) {
        Fragment f = null;
        switch (position) {
            case 0: {
                SearchVideoFragment fragment = new SearchVideoFragment();
                searchVideo = new WeakReference<>(fragment);
                f = fragment;
                break;
            }
            case 1: {
                SearchUserFragment fragment = new SearchUserFragment();
                searchUser = new WeakReference<>(fragment);
                f = fragment;
                break;
            }
            case 2: {
                SearchTagFragment fragment = new SearchTagFragment();
                searchTag = new WeakReference<>(fragment);
                f = fragment;
                break;
            }
        }
        return f;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Every page object is cast to SearchBaseFragment, so all three page types must extend it.
        primaryFragment = new WeakReference<>((SearchBaseFragment) object);
        switch (position) {
            case 0: {
                searchVideo = new WeakReference<>((SearchVideoFragment) object);
                // The search runs only while nothing is focused; the pager may call setPrimaryItem
                // more than once for the same page, so it may search again.
                if (currentFragment == null) {
                    searchVideo.get().search(query);
                }
                break;
            }
            case 1: {
                searchUser = new WeakReference<>((SearchUserFragment) object);
                if (currentFragment == null) {
                    searchUser.get().search(query);
                }
                break;
            }
            case 2: {
                searchTag = new WeakReference<>((SearchTagFragment) object);
                if (currentFragment == null) {
                    searchTag.get().search(query);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public int getCount() {
        // Three pages, matching the three-entry icon arrays in SearchFragment.
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // No titles, so tabs show only the icons SearchFragment sets.
        return null;
    }

    /**
     * Only the focused page (before any focus, the page shown) searches now; other pages pick up
     * the new query when they are focused.
     */
    public void setQuery(String query) {
        this.query = query;
        if (currentFragment != null) {
            currentFragment.get().search(query);
        } else if (primaryFragment != null) {
            primaryFragment.get().search(query);
        }
    }

    /**
     * Example: if focus(2) comes while searchTag is still null and currentFragment points at the
     * video page, currentFragment is unchanged and the video page searches again.
     */
    void focus(int position) {
        switch (position) {
            case 0: {
                if (searchVideo != null) {
                    currentFragment = new WeakReference<SearchBaseFragment>(searchVideo.get());
                }
                break;
            }
            case 1: {
                if (searchUser != null) {
                    currentFragment = new WeakReference<SearchBaseFragment>(searchUser.get());
                }
                break;
            }
            case 2: {
                if (searchTag != null) {
                    currentFragment = new WeakReference<SearchBaseFragment>(searchTag.get());
                }
                break;
            }
            default:
                break;
        }

        // The newly focused page always searches with the latest query, which lets pages that were
        // skipped by setQuery catch up.
        if (currentFragment != null) {
            currentFragment.get().search(query);
        }
    }
}
