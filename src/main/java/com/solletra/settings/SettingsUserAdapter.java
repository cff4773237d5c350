/*
 * Binds a list of UserInfo records to rows that show a circle-cropped avatar and a username.
 * onCreateViewHolder inflates one row per holder, ViewHolder looks up its two views once, and
 * onBindViewHolder reads the record at the position from the inherited data list and has Glide
 * load the avatar asynchronously.
 */
package com.solletra.settings;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solletra.core.BaseAdapter;
import com.solletra.core.BaseFragment;
import com.solletra.core.UserInfo;
import com.solletra.messenger.core.R;
import com.bumptech.glide.Glide;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class SettingsUserAdapter extends BaseAdapter<UserInfo> {

    public SettingsUserAdapter(BaseFragment fragment) {
        super(fragment);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against parent to get its layout params, but is not attached, since
        // RecyclerView attaches rows itself.
        View view = inflater.inflate(2130968779, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder typeHolder = ((ViewHolder)holder);
        UserInfo userInfo = data.get(position);
        // Glide is tied to the fragment's activity. The placeholder shows until the image arrives,
        // and the crop transformation makes the avatar round.
        Glide.with(fragment.getActivity()).load(userInfo.getAvatar())
                .placeholder(2130837590)
                .bitmapTransform(new CropCircleTransformation(fragment.getActivity()))
                .into(typeHolder.avatarImageView);
        typeHolder.usernameTextView.setText(userInfo.getUsername());
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView avatarImageView;
        final TextView usernameTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            avatarImageView = (ImageView) itemView.findViewById(R.id.avatar);
            usernameTextView = (TextView) itemView.findViewById(R.id.username);
        }
    }
}
