/*
 * Row holder for a debate message: bind shows either a start button or an expired label depending
 * on message.isValid(), and a tap on the button opens the debate for the message's media id
 * through DebateManager.
 */
package com.solletra.messenger.core.chat.holder;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;

import com.solletra.core.DebateManager;
import com.solletra.messenger.core.R;
import com.solletra.messenger.core.model.ChatMessage;

public class ChatDebateViewHolder extends ChatBaseViewHolder implements View.OnClickListener {

    @BindView(R.id.start)
    Button startButton;
    @BindView(R.id.expired)
    TextView expiredText;

    /**
     * Kept from the constructor and used by onClick, rather than the context passed to bind.
     */
    private final Context context;
    /**
     * Captured on each bind so a click opens the item this recycled holder currently shows.
     */
    private long idMedia;

    public ChatDebateViewHolder(View view, Context context) {
        super(view);

        this.context = context;
    }

    @Override
    public void bind(Context context, ChatMessage message) {

        // Exactly one of the two views is visible: the button for a valid message, the expired
        // label otherwise.
        if (message.isValid()) {
            startButton.setVisibility(View.VISIBLE);
            expiredText.setVisibility(View.GONE);

        } else {
            startButton.setVisibility(View.GONE);
            expiredText.setVisibility(View.VISIBLE);
        }

        startButton.setOnClickListener(this);
        idMedia = message.getIdMedia();
        setTime(message.getDateadded());
    }

    @Override
    public void onClick(View v) {
        DebateManager.open(context, idMedia);
    }
}
