/*
 * Assigns the fragment's title and list views and routes debounced taps on the start-conversation
 * view to startConversation. unbind undoes this: it nulls the view fields and detaches the click
 * listener. It may run only once, because a second call would find target already null.
 */
package com.solletra.messenger.core.inbox;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solletra.messenger.core.R;

public class InboxFragment_ViewBinding implements Unbinder {
    private InboxFragment target;

    private View startConversationView;

    public InboxFragment_ViewBinding(final InboxFragment target, View source) {
        this.target = target;

        target.titleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleView'", TextView.class);
        target.messages = Utils.findRequiredViewAsType(source, R.id.messages, "field 'messages'", RecyclerView.class);

        View view = Utils.findRequiredView(source, R.id.start_conversation, "method 'startConversation'");
        startConversationView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.startConversation();
            }
        });
    }

    @Override
    public void unbind() {
        InboxFragment target = this.target;

        // The binding drops its own reference to the fragment before clearing the fragment's
        // fields.
        this.target = null;

        target.titleView = null;
        target.messages = null;

        // Removing the listener also releases the anonymous listener, which captures the fragment.
        startConversationView.setOnClickListener(null);
        startConversationView = null;
    }
}
