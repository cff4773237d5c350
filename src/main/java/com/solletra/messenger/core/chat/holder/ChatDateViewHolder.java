/*
 * Shows a date header row holding the day of the message's timestamp, formatted by the base
 * class's getDate.
 */
package com.solletra.messenger.core.chat.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.solletra.messenger.core.R;
import com.solletra.messenger.core.model.ChatMessage;

public class ChatDateViewHolder extends ChatBaseViewHolder {
    @BindView(R.id.floatingDateText)
    TextView date;

    View itemView;

    public ChatDateViewHolder(View itemView) {
        super(itemView);

        this.itemView = itemView;
    }

    @Override
    public void bind(Context context, ChatMessage message) {

        date.setText(getDate(message.getDateadded()));
        // Full opacity is restored because FloatingLayoutManager sets header rows to alpha 0 when
        // they scroll past the top, and this view may be reused.
        itemView.setAlpha(1);
    }
}
