/*
 * Grid adapter over UploadEventItem clips that tracks one selected position. Each bound holder
 * reports to this adapter, which unchecks the old item, records the new position and forwards the
 * event to the outer listener. That listener must be set before the first selection.
 */
package com.solletra.schedule;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solletra.R;
import com.solletra.core.BaseAdapter;
import com.solletra.core.BaseFragment;

class DefaultVideoAdapter extends BaseAdapter<UploadEventItem> implements EventVideoViewHolder.OnSelect {

  private EventVideoViewHolder.OnSelect listener;
  /**
   * -1 means no item has been selected yet.
   */
  private int selectedPosition = -1;

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view =
        LayoutInflater.from(fragment.getContext()).inflate(R.layout.item_video, parent, false);
    return new EventVideoViewHolder(view);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    EventVideoViewHolder viewHolder = (EventVideoViewHolder) holder;
    UploadEventItem eventVideo = data.get(position);
    viewHolder.setSelected(position == selectedPosition);
    // Every clip shown here is marked non-local, whatever it held before.
    eventVideo.setLocal(false);
    viewHolder.bind(fragment.getContext(), eventVideo);
    viewHolder.listener = this;
  }

  DefaultVideoAdapter(BaseFragment fragment) {
    super(fragment);
  }

  public void setListener(EventVideoViewHolder.OnSelect listener) {
    this.listener = listener;
  }

  @Override
  public void onSelect(UploadEventItem eventVideo, int position) {
    if (selectedPosition != -1) {
      // deselect the previously chosen item
      data.get(selectedPosition).setChecked(false);
      // For example, selecting 5 after 2 unchecks item 2 and schedules its rebind, which then sees
      // selectedPosition 5 and passes setSelected(false).
      notifyItemChanged(selectedPosition);
    }
    selectedPosition = position;
    listener.onSelect(eventVideo, position);
  }
}
