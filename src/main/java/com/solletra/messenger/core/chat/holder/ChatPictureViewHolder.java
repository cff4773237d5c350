/*
 * Picture row without upload state: bind loads message.getUrl() as a square crop with rounded
 * corners and sets the time, and a tap opens ChatMessageActivity for the same URL.
 */
package com.solletra.messenger.core.chat.holder;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.solletra.messenger.core.R;
import com.solletra.messenger.core.chat.ChatMessageActivity;
import com.solletra.messenger.core.model.ChatMessage;
import com.bumptech.glide.Glide;

import jp.wasabeef.glide.transformations.CropSquareTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class ChatPictureViewHolder extends ChatBaseViewHolder implements View.OnClickListener {

    @BindView(R.id.picture)
    ImageView picture;

    private final Context context;
    /**
     * Set on each bind so a tap opens the picture this recycled holder currently shows.
     */
    private ChatMessage message;

    public ChatPictureViewHolder(View view, Context context) {
        super(view);
        this.context = context;

        // Registered once in the constructor, since the listener reads the current message at
        // click time instead of capturing it.
        picture.setOnClickListener(this);
    }

    @Override
    public void bind(Context context, ChatMessage message) {
        // Uses the same corner radius resource as ChatPictureOwnerViewHolder, so both kinds of
        // picture row are rounded alike.
        int corner = context.getResources().getDimensionPixelSize(R.dimen.chat_image_upload_corner_radius);
        this.message = message;
        Glide.with(context).load(message.getUrl())
                .bitmapTransform(new CropSquareTransformation(context),
                        new RoundedCornersTransformation(context, corner, 0))
                .into(picture);

        setTime(message.getDateadded());
    }

    @Override
    public void onClick(View v) {
        Intent intent = ChatMessageActivity.createIntent(context, message.getUrl());
        context.startActivity(intent);
    }
}
