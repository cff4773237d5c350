/*
 * Shows an event's title and formatted time in a list row, and sends row clicks with the current
 * adapter position to the onItemClickListener inherited from BaseViewHolder.
 */
package com.solletra.schedule;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.solletra.R;
import com.solletra.core.BaseViewHolder;
import com.solletra.core.VideoItem;

public class EventViewHolder extends BaseViewHolder {
    @BindView(R.id.event_title)
    TextView title;

    @BindView(R.id.event_time)
    TextView time;

    public EventViewHolder(View view) {
        super(view);
    }

    public void bind(VideoItem videoItem){
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not bind time, so it stays right after rows
                // move.
                onItemClickListener.onItemClick(itemView, getAdapterPosition());
            }
        });
        title.setText(videoItem.getTitle());
        time.setText(videoItem.getFormattedEventTime());
    }
}
