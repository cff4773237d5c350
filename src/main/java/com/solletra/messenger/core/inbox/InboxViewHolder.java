/*
 * Renders one conversation row from the cursor's current row: message text, username, relative
 * time, circular avatar and unread badge. Taps on the row are passed to the listener the adapter
 * set, together with this holder's adapter position.
 */
package com.solletra.messenger.core.inbox;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.solletra.core.BaseViewHolder;
import com.solletra.messenger.core.R;
import com.solletra.messenger.core.model.ChatListItem;
import com.bumptech.glide.Glide;
import com.github.curioustechizen.ago.RelativeTimeTextView;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class InboxViewHolder extends BaseViewHolder {

    @BindView(R.id.avatar)
    ImageView avatar;

    @BindView(R.id.username)
    TextView username;

    @BindView(R.id.time)
    RelativeTimeTextView time;

    @BindView(R.id.text)
    TextView text;

    @BindView(R.id.unread_message_count)
    TextView unreadMessageCount;

    @Override
    public void bind(Context context, Cursor cursor) {
        // Reads whatever row the cursor is on, so the caller must have moved it to this holder's
        // position.
        ChatListItem message = InboxData.createFromCursor(cursor);

        text.setText(message.getMessage());
        username.setText(message.getUsername());
        time.setReferenceTime(message.getLastUpdate());

        Glide.with(context).load(message.getAvatar()).bitmapTransform(new CropCircleTransformation(context)).into(avatar);

        // A count of 0 or below hides the badge, and 3 shows "3". INVISIBLE keeps the badge's
        // space, so the row layout does not shift.
        if (message.getUnreadMessageCount() > 0) {
            unreadMessageCount.setText(String.valueOf(message.getUnreadMessageCount()));
            unreadMessageCount.setVisibility(View.VISIBLE);
        } else {
            unreadMessageCount.setVisibility(View.INVISIBLE);
        }
    }

    @OnClick(R.id.inbox_item)
    void onItemClick(View view) {
        // This can be -1 while the list is being rebuilt. The adapter's moveToPosition then fails
        // and nothing opens.
        int position = getAdapterPosition();
        // Set by InboxAdapter on every bind. A holder that was never bound has no listener here.
        onItemClickListener.onItemClick(view, position);
    }

    public InboxViewHolder(View view) {
        super(view);
    }
}
