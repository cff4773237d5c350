/*
 * Shows a list of locations, one inflated row per item, and hands each row its item and the owning
 * fragment.
 */
package com.solletra.search.location;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.solletra.R;
import com.solletra.core.BaseAdapter;
import com.solletra.core.BaseFragment;
import com.solletra.core.LocationItem;

class SearchLocationAdapter extends BaseAdapter<LocationItem> {
    SearchLocationAdapter(BaseFragment fragment) {
        super(fragment);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // inflater, data and fragment come from BaseAdapter.
        View view = inflater.inflate(R.layout.layout_search_location_item, viewGroup, false);
        return new SearchLocationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SearchLocationViewHolder locationViewHolder = (SearchLocationViewHolder) holder;
        // Only SearchLocationViewHolder is created here, so the cast always holds.
        locationViewHolder.bind(fragment, data.get(position));
    }
}
