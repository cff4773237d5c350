/*
 * Hosts a three-page tabbed search screen in which a SearchView feeds the query into
 * SearchFragmentAdapter, and the adapter runs it on the video, user or tag page. Selecting a tab
 * swaps that tab's icon between the default and active arrays and tells the adapter which page is
 * now focused. The query is kept in a field, saved to the bundle under "query" and read back in
 * onCreateView. onCreateView runs before onViewCreated builds the adapter, so a recreated screen
 * starts with the old query.
 */
package com.solletra.search;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solletra.R;
import com.solletra.core.BaseFragment;
import com.solletra.core.ViewModel;

public class SearchFragment extends BaseFragment implements TabLayout.OnTabSelectedListener  {
    @BindView(R.id.tabs)
    TabLayout tabLayout;
    @BindView(R.id.pager)
    ViewPager pager;
    @BindView(R.id.search_box)
    SearchView searchView;
    private SearchFragmentAdapter searchAdapter;
    private int type;
    /**
     * Starts empty so that the adapter and the saved bundle get a string even before the user
     * types anything.
     */
    private String query = "";

    @Override
    protected ViewModel onCreateViewModel(ViewModel.State savedViewModelState) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_search_vb, container, false);
        ButterKnife.bind(this, rootView);
        if (savedInstanceState != null) {
            // This is read here, before onViewCreated hands the query to the adapter, so the
            // restored text is what the first primary page searches for.
            query = savedInstanceState.getString("query");
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // route is an inherited field; the adapter gets the query as it stands at this point,
        // restored or empty.
        searchAdapter = new SearchFragmentAdapter(getChildFragmentManager(), query, route);

        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        // With exactly three pages, a limit of 3 keeps every created page attached, so swiping
        // away does not destroy a page.
        pager.setOffscreenPageLimit(3);


        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting stores the query and passes it to the adapter, which runs the search
                // on the focused page, or on the shown page before any tab was focused; the soft
                // keyboard is then hidden.
                query = s;
                searchAdapter.setQuery(s);

                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Only clearing the box triggers a search, with the empty string; other edits wait
                // for submit.
                if (s.isEmpty()) {
                    query = "";
                    searchAdapter.setQuery("");
                }
                return true;
            }
        });

        // Always 0 here, so the first (video) tab gets the active icon.
        type = 0;
        tabLayout.addOnTabSelectedListener(this);
        tabLayout.setupWithViewPager(pager);

        pager.setAdapter(searchAdapter);

        // Runs after the pager has its adapter so the tabs exist; with type 0, tab 0 gets
        // activeIcons[0] and tabs 1 and 2 get their default icons.
        updateTabIcon();
        // On a fresh screen the pager jumps to page 0; on restore it keeps whatever page it
        // restored.
        if (savedInstanceState == null) {
            pager.setCurrentItem(type);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && pager.getAdapter() == null) {

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored under the same key that onCreateView reads back.
        outState.putString("query", query);
        super.onSaveInstanceState(outState);
    }

    /**
     * Indexed by tab position in the adapter's page order: 0 video, 1 user, 2 tag.
     */
    int[] defaultIcons = {
            R.drawable.search_tab_video,
            R.drawable.search_tab_user,
            R.drawable.search_tab_tag
    };

    int[] activeIcons = {
            R.drawable.search_tab_video_on,
            R.drawable.search_tab_user_on,
            R.drawable.search_tab_tag_on
    };

    private void updateTabIcon() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            if (i == type) {
                tabLayout.getTabAt(i).setIcon(activeIcons[i]);
            } else {
                tabLayout.getTabAt(i).setIcon(defaultIcons[i]);
            }
        }
    }


    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The tab position indexes the icon array and also picks the adapter page that becomes
        // focused and searches with the current query.
        tab.setIcon(activeIcons[tab.getPosition()]);
        searchAdapter.focus(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        tab.setIcon(defaultIcons[tab.getPosition()]);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
