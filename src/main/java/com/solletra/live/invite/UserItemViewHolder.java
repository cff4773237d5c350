/*
 * A row for one user that shows the avatar cropped to a circle and the username, and hands the
 * row's UserInfo to a click listener. Data arrives either as a UserInfo or as a cursor row
 * converted by ShareData.fromCursor. Both paths store the user first and then render it, so a
 * click always reports the user last bound.
 */
package com.solletra.live.invite;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.solletra.core.BaseViewHolder;
import com.solletra.core.UserInfo;
import com.solletra.core.database.ShareData;
import com.bumptech.glide.Glide;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class UserItemViewHolder extends BaseViewHolder implements View.OnClickListener {

    @BindView(R.id.guest_avatar)    ImageView avatar;
    @BindView(R.id.guest_username)  TextView username;
    private UserInfo userInfo;
    /**
     * Package-private so that the adapter can set it on each bind. It must be set before the row
     * is clicked.
     */
    UserItemViewHolderClickListener listener;

    public UserItemViewHolder(View itemView) {
        super(itemView);
        // The whole row is the click target, registered once when the holder is created.
        itemView.setOnClickListener(this);
    }

    @Override
    public void bind(Context context, Cursor cursor) {
        userInfo = ShareData.fromCursor(cursor);
        render(context);
    }

    public void bind(Context context, UserInfo userInfo) {
        this.userInfo = userInfo;
        render(context);
    }

    private void render(Context context) {

        Glide.with(context)
                .load(userInfo.getAvatar())
                .bitmapTransform(new CropCircleTransformation(context))
                .into(avatar);

        username.setText(userInfo.getUsername());
    }

    @Override
    public void onClick(View view) {
        listener.onItemClick(userInfo);
    }

    public interface UserItemViewHolderClickListener {
        void onItemClick(UserInfo userInfo);
    }
}
