/*
 * Fragment that shows a list of locations, one SearchLocationAdapter row each, laid out top to
 * bottom. It creates no view model, since onCreateViewModel returns null.
 */
package com.solletra.search.location;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.solletra.R;
import com.solletra.core.BaseFragment;
import com.solletra.core.ViewModel;

/**
 * List of locations, one row each with a preview and a name (SearchLocationAdapter).
 */
public class SearchLocationFragment extends BaseFragment {

    RecyclerView locationList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_search_location, container, false);
        ButterKnife.bind(this, view);
        // A RecyclerView lays out nothing without a layout manager; LinearLayoutManager stacks the
        // rows vertically by default.
        locationList.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is given this fragment itself, not an activity or a context.
        locationList.setAdapter(new SearchLocationAdapter(this));
        return view;
    }

    @Override
    protected ViewModel onCreateViewModel(ViewModel.State savedViewModelState) {
        return null;
    }
}
