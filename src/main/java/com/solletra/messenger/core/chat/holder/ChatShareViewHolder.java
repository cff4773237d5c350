/*
 * Row for shared media: bind shows a centre-cropped preview from the message URL, the body as the
 * title and the author as the username, and a tap on the row opens the media through
 * PlayerManager.
 */
package com.solletra.messenger.core.chat.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.solletra.core.PlayerManager;
import com.solletra.core.Route;
import com.solletra.messenger.core.R;
import com.solletra.messenger.core.model.ChatMessage;
import com.bumptech.glide.Glide;

public class ChatShareViewHolder extends ChatBaseViewHolder implements View.OnClickListener {

    @BindView(R.id.title)
    TextView titleView;
    @BindView(R.id.username)
    TextView usernameView;
    @BindView(R.id.preview)
    ImageView preview;

    /**
     * The constructor's context, used by onClick to open PlayerManager; the context passed to bind
     * is used only for Glide and resources.
     */
    private final Context context;
    private ChatMessage message;

    public ChatShareViewHolder(View view, Context context) {
        super(view);
        this.context = context;
    }

    @Override
    public void bind(Context context, ChatMessage message) {

        this.message = message;

        setTime(message.getDateadded());

        Glide.with(context).load(message.getUrl()).centerCrop().into(preview);

        titleView.setText(message.getBody());
        usernameView.setText(message.getAuthor());

        // The listener goes on the whole row and is set again on every bind, so a tap always
        // reaches the current message.
        itemView.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The numeric media id is turned into a string for PlayerManager, with a Route built from
        // 0.
        PlayerManager.open(this.context, String.valueOf(message.getIdMedia()), new Route(0));
    }
}
