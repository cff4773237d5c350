/*
 * Binds user rows from a cursor into ChatUserViewHolder views and passes a tapped row's UserInfo
 * to one outside listener. Each bind sets the adapter itself as the holder's click target, and
 * onItemClick forwards to the listener.
 */
package com.solletra.messenger.core;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solletra.core.CursorRecyclerViewAdapter;
import com.solletra.core.UserInfo;
import com.solletra.messenger.core.chat.holder.ChatUserViewHolder;

class UsersAdapter extends CursorRecyclerViewAdapter<ChatUserViewHolder> implements ChatUserViewHolder.UserItemViewHolderClickListener {

    private final Context context;
    private OnClickListener listener;

    UsersAdapter(Context context, Cursor cursor) {
        super(cursor);
        this.context = context;


    }

    @Override
    public ChatUserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.holder_chat_user, parent, false);
        return new ChatUserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChatUserViewHolder holder, Cursor cursor) {
        holder.bind(context, cursor);
        // Rebinding on every bind keeps recycled holders pointing at this adapter.
        holder.setListener(this);
    }


    @Override
    public void onItemClick(UserInfo userInfo) {
        // No null check: setListener must run before any row can be tapped.
        listener.onClick(userInfo);
    }

    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    interface OnClickListener {
        void onClick(UserInfo userInfo);
    }
}
