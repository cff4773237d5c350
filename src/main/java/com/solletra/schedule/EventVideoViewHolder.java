/*
 * Shows one video tile in a pick list. bind fills the square thumbnail through Glide, an mm:ss
 * duration label and a check mark from an UploadEventItem. A click on the row marks the bound item
 * checked and reports it, with its current adapter position, to the OnSelect listener. That
 * listener has no null check, so it must be assigned before the first click.
 */
package com.solletra.schedule;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.solletra.R;
import com.solletra.SquareImageView;
import com.solletra.core.BaseViewHolder;
import com.bumptech.glide.Glide;

import java.util.Locale;

public class EventVideoViewHolder extends BaseViewHolder {
    @BindView(R.id.preview)
    SquareImageView preview;

    @BindView(R.id.duration)
    TextView durationText;

    @BindView(R.id.selection)
    ImageView selectionView;

    OnSelect listener;
    private UploadEventItem video;
    private boolean selected;

    public void setSelected(boolean selected){
        this.selected = selected;
    }

    EventVideoViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(final Context context, final UploadEventItem video){
        this.video = video;

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the field, not the bind parameter, so the click always acts on the item
                // bound last to this recycled holder.
                EventVideoViewHolder.this.video.setChecked(true);
                selectionView.setVisibility(View.VISIBLE);
                listener.onSelect(EventVideoViewHolder.this.video, getAdapterPosition());
            }
        });

        // Set on every bind so a recycled holder doesn't keep the previous item's check mark.
        selectionView.setVisibility(video.isChecked() ? View.VISIBLE : View.GONE);

        if (video.getDuration() > 0) {
            durationText.setVisibility(View.VISIBLE);
            // Minutes wrap at the hour and hours are dropped: 3725 seconds gives 3725 % 3600 / 60
            // = 2 and 3725 % 60 = 5, shown as "02:05".
            durationText.setText(String.format(Locale.getDefault(), "%02d:%02d", video.getDuration() % 3600 / 60, (video.getDuration() % 60)));
        } else {
            durationText.setVisibility(View.GONE);
        }

        Glide.with(context).load(video.getThumbnail()).centerCrop().into(preview);
    }

    interface OnSelect {
        void onSelect(UploadEventItem eventVideo, int position);
    }
}
