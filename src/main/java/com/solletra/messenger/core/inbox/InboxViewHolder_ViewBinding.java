/*
 * Sets an InboxViewHolder's five view fields from the row and sends taps on the row container to
 * its onItemClick. unbind reverses both: it clears the fields and removes the click listener, so
 * the holder and row no longer refer to each other.
 */
package com.solletra.messenger.core.inbox;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.solletra.messenger.core.R;

/**
 * Binds the conversation row's views, and a tap on the row to onItemClick. unbind() may run only
 * once.
 */
public class InboxViewHolder_ViewBinding implements Unbinder {
    private InboxViewHolder target;

    /**
     * Kept only so that unbind can remove the listener it set.
     */
    private View itemView;

    public InboxViewHolder_ViewBinding(final InboxViewHolder target, View source) {
        this.target = target;

        target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
        target.username = Utils.findRequiredViewAsType(source, R.id.username, "field 'username'", TextView.class);
        target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", RelativeTimeTextView.class);
        target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
        // Every lookup is required, so a row layout lacking any of these ids fails in the
        // constructor.
        target.unreadMessageCount = Utils.findRequiredViewAsType(source, R.id.unread_message_count, "field 'unreadMessageCount'", TextView.class);

        View view = Utils.findRequiredView(source, R.id.inbox_item, "method 'onItemClick'");
        itemView = view;
        // A debouncing listener ignores taps that come too soon after one already handled, so a
        // double tap opens the conversation once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // target is the final constructor parameter, not the field, so the listener still
                // reaches the holder after the field is cleared.
                target.onItemClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        InboxViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.avatar = null;
        target.username = null;
        target.time = null;
        target.text = null;
        target.unreadMessageCount = null;

        // Removing the listener keeps a later tap on the row from calling into an unbound holder.
        itemView.setOnClickListener(null);
        itemView = null;
    }
}
