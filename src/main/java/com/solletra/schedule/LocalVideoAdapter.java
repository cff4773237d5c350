/*
 * Lists videos from a MediaStore cursor as tiles and keeps one selected at a time. Each bind
 * builds a fresh UploadEventItem from the row's file path and duration, and marks it checked when
 * the row matches selectedPosition. Clicks come back through onSelect, which clears the old tile's
 * mark with a payload update, records the new position and passes the item on. The listener from
 * setListener must be set before any click.
 */
package com.solletra.schedule;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solletra.R;
import com.solletra.core.CursorRecyclerViewAdapter;

import java.util.List;

class LocalVideoAdapter extends CursorRecyclerViewAdapter<EventVideoViewHolder> implements EventVideoViewHolder.OnSelect {
    private final Context context;
    private EventVideoViewHolder.OnSelect listener;
    /**
     * -1 means nothing has been selected yet.
     */
    private int selectedPosition = -1;

    LocalVideoAdapter(Context activity, Cursor cursor) {
        super(cursor);

        context = activity;
    }

    @Override
    public void onBindViewHolder(EventVideoViewHolder viewHolder, Cursor cursor) {
        int urlColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
        String url = cursor.getString(urlColumnIndex);

        // MediaStore stores duration in milliseconds
        int durationIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
        // Integer division drops the rest: 125400 ms becomes 125 seconds.
        int duration = cursor.getInt(durationIndex) / 1000;


        UploadEventItem video = new UploadEventItem();
        video.setChecked(cursor.getPosition() == selectedPosition);
        video.setUrl(url);
        video.setLocal(true);
        video.setThumbnail(url);
        video.setDuration(duration);
        viewHolder.bind(context, video);

        // Set on every bind so each holder, new or recycled, routes its clicks back here.
        viewHolder.listener = this;
    }

    @Override
    public EventVideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.event_video_item, parent, false);
        return new EventVideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(EventVideoViewHolder holder, int position, List<Object> payloads) {
        // A non-empty payload only comes from onSelect's notifyItemChanged(..., FALSE), so it just
        // hides the check mark instead of rebinding the whole tile.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            holder.selectionView.setVisibility(View.GONE);
        }
    }

    public void setListener(EventVideoViewHolder.OnSelect listener) {
        this.listener = listener;
    }

    @Override
    public void onSelect(UploadEventItem eventVideo, int position) {
        // Skipped when the same tile is tapped again, so its mark stays visible.
        if (selectedPosition != -1 && position != selectedPosition) {
            notifyItemChanged(selectedPosition, Boolean.FALSE);
        }

        selectedPosition = position;
        this.listener.onSelect(eventVideo, position);
    }
}
