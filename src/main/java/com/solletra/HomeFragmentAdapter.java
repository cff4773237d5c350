package com.solletra;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.solletra.core.BaseFragment;
import com.solletra.core.RootFragment;
import com.solletra.core.Route;
import com.solletra.explore.ExploreFragment;
import com.solletra.profile.PersonalProfileFragment;
import com.solletra.profile.other.OtherProfileFragment;
import com.solletra.search.SearchFragment;
import com.solletra.tag.TagVideoFragment;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Four-tab adapter whose pages are all RootFragments. Each page's arguments name the fragment
 * class to show ("OPEN") and carry a Route for its tab. fragments and bundles are indexed by tab
 * id 0–3.
 */
class HomeFragmentAdapter extends FragmentStatePagerAdapter {

    private final String[] fragments;
    /**
     * Latest fragment seen per position, which setSelected uses to toggle visibility.
     */
    private final Map<Integer, BaseFragment> weakFragments;
    private final Bundle[] bundles;

    private WeakReference<RootFragment> mCurrentFragment;

    RootFragment getCurrentFragment() {
        return mCurrentFragment != null ? mCurrentFragment.get() : null;
    }

    /**
     * Tab last passed to setSelected. Only that page is made visible in setPrimaryItem.
     */
    private int index;


    HomeFragmentAdapter(FragmentManager fm) {
        super(fm);
        fragments = new String[4];
        weakFragments = new WeakHashMap<>(4);
        bundles = new Bundle[]{new Bundle(), new Bundle(), new Bundle(), new Bundle()};

        fragments[0] = MainActivityFragment.class.getCanonicalName();
        fragments[1] = ExploreFragment.class.getCanonicalName();
        fragments[2] = SearchFragment.class.getCanonicalName();
        fragments[3] = PersonalProfileFragment.class.getCanonicalName();
    }


    /**
     * The tab's own bundle is reused as arguments, so extras placed by setFragment reach the page
     * alongside OPEN and ROUTE.
     */
    private void fillFragment(RootFragment fragment, String fragmentName, Route route) {
        Bundle args = bundles[route.getTabId()];
        args.putString("OPEN", fragmentName);
        args.putParcelable("ROUTE", route);
        fragment.setArguments(args);
    }


    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Every page is cast to BaseFragment here and to RootFragment below.
        weakFragments.put(position, (BaseFragment) object);


        if (!Objects.equals(mCurrentFragment, object))
            mCurrentFragment = new WeakReference<>((RootFragment) object);

        // The primary page is made visible only when it is also the selected tab.
        if (position == index && mCurrentFragment != null && mCurrentFragment.get() != null) {
            mCurrentFragment.get().setVisible(true);
        }
    }

    @Override
    public Fragment getItem(int position) {

        RootFragment fragment = new RootFragment();

        // The route's tab id equals position, so fillFragment uses bundles[position].
        fillFragment(fragment, fragments[position], new Route(position));
        weakFragments.put(position, fragment);
        return fragment;
    }


    @Override
    public int getCount() {
        return 4;
    }

    /**
     * Replaces the tab's bundle with the extras and, for the three known actions, the class shown
     * there. Other actions keep the class but still replace the bundle. This must run before the
     * page is created.
     */
    void setFragment(String open, Route route, Bundle extras) {
        bundles[route.getTabId()] = extras;

        switch (open) {
            case "OPEN_PROFILE":
                updateRoute(PersonalProfileFragment.class.getCanonicalName(), route);
                break;
            case "OPEN_ANOTHER_PROFILE":
                updateRoute(OtherProfileFragment.class.getCanonicalName(), route);
                break;
            case "OPEN_TAG":
                updateRoute(TagVideoFragment.class.getCanonicalName(), route);
                break;
        }
    }

    private void updateRoute(String fragmentName, Route route) {
        this.fragments[route.getTabId()] = fragmentName;
    }


    /**
     * Adds the fragment to the current page's child manager with slide animations and a back-stack
     * entry. executePendingTransactions applies it at once. Nothing happens if the current page is
     * not added.
     */
    void openAnimated(OtherProfileFragment fragment, Route route) {
        BaseFragment parent = mCurrentFragment.get();
        if (parent.isAdded()) {
            Bundle arguments = fragment.getArguments();
            if (arguments == null)
                arguments = new Bundle();
            arguments.putParcelable("ROUTE", route);
            fragment.setArguments(arguments);
            FragmentManager fm = parent.getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(R.anim.slide_large_up, R.anim.hold, R.anim.slide_large_up, R.anim.slide_complete_down);
            ft.add(android.support.design.R.id.container, fragment);
            ft.addToBackStack(fragment.getClass().getSimpleName());
            ft.commit();
            fm.executePendingTransactions();
        }
    }

    /**
     * Marks only the page at id visible and all other known pages hidden.
     */
    public void setSelected(Integer id) {
        this.index = id;
        Set<Integer> integers = weakFragments.keySet();

        for (Integer key : integers) {
            BaseFragment fragment = weakFragments.get(key);
            fragment.setVisible(key.equals(id));
        }
    }
}
