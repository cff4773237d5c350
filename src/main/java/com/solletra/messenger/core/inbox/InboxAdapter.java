/*
 * Lists conversations from a database cursor and opens the chat screen either for a tapped row or
 * for a user chosen elsewhere. An empty cursor gets the empty-state layout through view type -1,
 * and otherwise rows use InboxViewHolder. The adapter makes itself every holder's click listener.
 * On a click it moves the shared cursor to that position, builds a ChatListItem from the row and
 * starts ChatActivity with its id, avatar and name.
 */
package com.solletra.messenger.core.inbox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solletra.core.BaseViewHolder;
import com.solletra.core.CursorRecyclerViewAdapter;
import com.solletra.messenger.core.R;
import com.solletra.messenger.core.chat.ChatActivity;
import com.solletra.messenger.core.model.ChatListItem;

public class InboxAdapter extends CursorRecyclerViewAdapter<BaseViewHolder>
        implements BaseViewHolder.OnItemClickListener {

    private final Context context;
    private final LayoutInflater inflater;

    public InboxAdapter(Context context, Cursor cursor) {
        super(cursor);
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;

        if (viewType == -1) {
            View view = inflater.inflate(R.layout.holder_inbox_empty, parent, false);
            holder = new InboxEmptyViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.holder_inbox, parent, false);
            holder = new InboxViewHolder(view);
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends on the total row count, not on the position. For example, a count of 0
        // gives -1 at every position and a count of 3 gives 1.
        return this.getCursor().getCount() > 0 ? 1 : -1;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder viewHolder, Cursor cursor) {
        viewHolder.bind(context, cursor);
        // Set on every bind, so recycled holders also report back to this adapter.
        viewHolder.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(View view, int position) {
        // moveToPosition returns false for a position outside the cursor, such as -1, and then
        // nothing is opened.
        boolean moved = getCursor().moveToPosition(position);
        if (moved) {
            ChatListItem item = InboxData.createFromCursor(getCursor());

            Intent intent = ChatActivity.createIntent(context, item.getId(), item.getAvatar(), item.getUsername());
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.slide_in_left, R.anim.hold);
        }
    }

    /**
     * Reads the idUser, avatar and username extras. A missing idUser yields 0 from getLong. Unlike
     * a row tap, this keeps the default transition.
     */
    public void openConversation(Bundle extras) {
        long idReceiver = extras.getLong("idUser");
        String avatar = extras.getString("avatar");
        String chatName = extras.getString("username");


        Intent intent = ChatActivity.createIntent(context, idReceiver, avatar, chatName);
        context.startActivity(intent);
    }
}
