package com.solletra;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solletra.core.BaseFragment;
import com.solletra.core.ViewModel;

/**
 * Tab 0 of home: the feed, with the inbox one page to its right ({@link HomePagesAdapter}). The
 * feed's inbox button turns to the inbox, and a second tap on the tab turns back to the feed.
 */
public class MainActivityFragment extends BaseFragment {

    private ViewPager pager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.main_activity_fragment, container, false);
        pager = (ViewPager) view.findViewById(R.id.pager);
        pager.setAdapter(new HomePagesAdapter(getChildFragmentManager()));
        return view;
    }

    @Override
    protected ViewModel onCreateViewModel(ViewModel.State savedViewModelState) {
        // The pages keep their own view models.
        return null;
    }

    /**
     * Shows the inbox page.
     */
    public void openInbox() {
        pager.setCurrentItem(1, true);
    }

    @Override
    public boolean onSecondClick() {
        if (pager.getCurrentItem() != 0) {
            pager.setCurrentItem(0, true);
        }
        return false;
    }
}
