/*
 * List row for a user read from a database cursor: bind turns the current cursor row into a
 * UserInfo with ShareData.fromCursor and draws the avatar as a circle next to the username. A tap
 * on the row passes that UserInfo to the registered listener.
 */
package com.solletra.messenger.core.chat.holder;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.solletra.core.BaseViewHolder;
import com.solletra.core.UserInfo;
import com.solletra.core.database.ShareData;
import com.solletra.messenger.core.R;
import com.bumptech.glide.Glide;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class ChatUserViewHolder extends BaseViewHolder implements View.OnClickListener {

    @BindView(R.id.avatar)
    ImageView avatar;
    @BindView(R.id.username)
    TextView username;

    private UserInfo userInfo;
    /**
     * Must be set through setListener before the row is tapped, since onClick calls it without a
     * check.
     */
    private UserItemViewHolderClickListener listener;

    public ChatUserViewHolder(View itemView) {
        super(itemView);
        // The whole row is the click target, registered once; onClick reads whichever UserInfo the
        // last bind produced.
        itemView.setOnClickListener(this);
    }

    /**
     * Reads whatever row the cursor is positioned on, so the caller must move the cursor to the
     * right position before calling bind.
     */
    @Override
    public void bind(Context context, Cursor cursor) {
        userInfo = ShareData.fromCursor(cursor);
        render(context);
    }

    private void render(Context context) {
        Glide.with(context).load(userInfo.getAvatar()).bitmapTransform(new CropCircleTransformation(context)).into(avatar);
        username.setText(userInfo.getUsername());
    }

    @Override
    public void onClick(View view) {
        listener.onItemClick(userInfo);
    }

    public void setListener(UserItemViewHolderClickListener listener) {
        this.listener = listener;
    }

    public interface UserItemViewHolderClickListener {
        void onItemClick(UserInfo userInfo);
    }
}
