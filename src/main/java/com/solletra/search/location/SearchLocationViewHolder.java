/*
 * A location row that loads the item's image into the preview with Glide and shows the item's
 * name.
 */
package com.solletra.search.location;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.solletra.R;
import com.solletra.core.BaseViewHolder;
import com.solletra.core.LocationItem;
import com.bumptech.glide.Glide;

class SearchLocationViewHolder extends BaseViewHolder {
    @BindView(R.id.preview)
    ImageView preview;
    @BindView(R.id.name)
    TextView name;

    SearchLocationViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(Fragment fragment, LocationItem locationItem) {
        // Glide is bound to the fragment's activity, so the image request follows that activity's
        // lifecycle.
        Glide.with(fragment.getActivity())
                .load(locationItem.getImage())
                .into(preview);
        name.setText(locationItem.getName());
    }
}
