/*
 * Shows UserInfo rows in the invite dialog's list, one li_guest_user row per user, and routes each
 * row's click back to the dialog.
 */
package com.solletra.live.invite;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.solletra.core.BaseAdapter;
import com.solletra.core.UserInfo;

public class InviteUserAdapter extends BaseAdapter<UserInfo> {

    private final LiveInviteDialog inviteDialog;

    protected InviteUserAdapter(Activity activity, LiveInviteDialog inviteDialog) {
        super(activity);
        this.inviteDialog = inviteDialog;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.li_guest_user, parent, false);
        return new UserItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only UserItemViewHolder.
        UserItemViewHolder userItemViewHolder = (UserItemViewHolder)holder;
        // The listener is set on every bind because holders are reused across positions. A tap
        // then reaches the dialog's onItemClick with that row's UserInfo.
        userItemViewHolder.listener = inviteDialog;
        userItemViewHolder.bind(activity, data.get(position));
    }

}
