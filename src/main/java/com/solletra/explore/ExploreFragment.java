/*
 * Hosts the explore screen: a two-page ViewPager with a linked TabLayout, whose pages come from
 * ExplorePageAdapter. Page selections flow from the pager into onPageSelected, which records the
 * index and tells the adapter which page fragment is visible. Screen-level visibility from
 * setVisible goes to the same adapter. The selected index is kept across state saves under
 * "position". A repeated tap first returns to page 0, and only then defers to that page's own
 * second-click handling.
 */
package com.solletra.explore;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solletra.R;
import com.solletra.core.BaseFragment;
import com.solletra.core.ViewModel;

public class ExploreFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    @BindView(R.id.view_explore_pager)
    ViewPager pager;
    @BindView(R.id.view_explore_tabs)
    TabLayout tabLayout;


    /**
     * Last selected page index, written by onPageSelected and saved and restored under "position".
     */
    private int position;


    private ExplorePageAdapter adapterViewPager;


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.explore_fragment, container, false);
        ButterKnife.bind(this, view);
        // Only a recreated fragment has a saved index; a fresh one keeps 0.
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("position");
        }
        adapterViewPager = new ExplorePageAdapter(getChildFragmentManager());
        pager.setAdapter(adapterViewPager);
        // Registering this fragment as listener keeps the adapter's visible-page state in step as
        // the user swipes.
        pager.addOnPageChangeListener(this);
        tabLayout.setupWithViewPager(pager);
        return view;
    }


    @Override
    public void setVisible(boolean isVisibleToUser) {
        super.setVisible(isVisibleToUser);
        // Relies on onCreateView having created the adapter. Hiding the screen hides every known
        // page; showing it reveals only the selected one.
        adapterViewPager.updateVisibility(isVisibleToUser);
    }


    /**
     * Returns no view model; this fragment only hosts pages that build their own.
     */
    @Override
    protected ViewModel onCreateViewModel(ViewModel.State savedViewModelState) {
        return null;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("position", position);
        super.onSaveInstanceState(outState);
    }


    /**
     * Returns true only when page 0 is already shown and its fragment reports that it cleared
     * something. For example, on the map page the tap switches to page 0 and returns false.
     */
    @Override
    public boolean onSecondClick() {
        boolean needToClear;
        if (pager.getCurrentItem() != 0) {
            pager.setCurrentItem(0);
            needToClear = false;
        } else if (adapterViewPager.getCurrentFragment() != null && adapterViewPager.getCurrentFragment().onSecondClick()) {
            needToClear = true;
        } else {
            needToClear = false;
        }
        return needToClear;
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    // pager
    ////////////////////////////////////////////////////////////////////////////////////////////////


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }


    @Override
    public void onPageSelected(int position) {
        this.position = position;
        adapterViewPager.setSelected(position);
    }


    @Override
    public void onPageScrollStateChanged(int state) {

    }

}
