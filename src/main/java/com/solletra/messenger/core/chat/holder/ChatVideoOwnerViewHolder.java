/*
 * Shows the user's own outgoing video message as a still image loaded from its local file, with a
 * progress bar or a failure panel chosen by the message state, and lets the user discard it. bind
 * stores the message and sets up the views. onClick reads that stored message, so bind must have
 * run before the first tap. Discarding only sends a local broadcast carrying the message's local
 * id, and whichever receiver is registered for it does the work.
 */
package com.solletra.messenger.core.chat.holder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.BindView;

import com.solletra.messenger.core.R;
import com.solletra.messenger.core.model.ChatMessage;
import com.bumptech.glide.Glide;

import java.io.File;

public class ChatVideoOwnerViewHolder extends ChatBaseViewHolder implements View.OnClickListener {
    private static final String TAG = ChatPictureOwnerViewHolder.class.getSimpleName();

    @BindView(R.id.picture)
    ImageView picture;

    @BindView(R.id.failed)
    ViewGroup failed;

    @BindView(R.id.progress)
    ProgressBar progress;

    private ChatMessage message;
    /**
     * Kept from the constructor because the click handler needs it to build the dialog and reach
     * the LocalBroadcastManager. bind takes its own context parameter, which hides this field
     * inside that method.
     */
    private final Context context;

    @Override
    public void bind(Context context, ChatMessage message) {
        this.message = message;

        // With a null URL no image is loaded and the failed and progress views keep whatever
        // visibility the layout or an earlier bind gave them. Only the timestamp is updated.
        if (message.getUrl() != null) {
            if (message.getState() == 1) {
                Glide.with(context).load(new File(message.getUrl())).into(picture);
            }

            // State 1 loads the image above and then reaches the else branch, which shows the
            // progress bar. Any state other than 1 or 2 also shows progress but loads no image.
            // For example, state 0 gives an empty picture with the spinner.
            if (message.getState() == 2) {
                Glide.with(context).load(new File(message.getUrl())).into(picture);
                failed.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
            } else {
                failed.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
            }
        }

        setTime(message.getDateadded());
    }

    public ChatVideoOwnerViewHolder(View view, Context context) {
        super(view);
        this.context = context;
        // Attached once per holder, so a recycled holder's listener acts on whichever message bind
        // stored most recently.
        picture.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Taps in any state other than 1 do nothing.
        if (message.getState() == 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.chat_upload_cancel_title))
                    .setPositiveButton(context.getString(R.string.chat_upload_discard), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The action string and the "ID" extra must match what the receiver
                            // registered for and reads.
                            Intent intent = new Intent("DISCARD_UPLOAD");
                            intent.putExtra("ID", message.getLocalId());
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        }
                    }).setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setCancelable(false);
            builder.create().show();
        }
    }
}
