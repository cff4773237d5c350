package com.solletra.schedule;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.solletra.R;
import com.solletra.core.BaseAdapter;
import com.solletra.core.BaseViewHolder;
import com.solletra.core.VideoItem;

/**
 * The user's scheduled events, one row each with title and start time. Taps on a row go to the
 * listener with the row's position.
 */
class EventListAdapter extends BaseAdapter<VideoItem> {

    private BaseViewHolder.OnItemClickListener listener;

    EventListAdapter(Activity activity) {
        super(activity);
    }

    void setListener(BaseViewHolder.OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.event_item, parent, false);
        return new EventViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        EventViewHolder eventViewHolder = (EventViewHolder) holder;
        eventViewHolder.setOnItemClickListener(listener);
        eventViewHolder.bind(data.get(position));
    }
}
