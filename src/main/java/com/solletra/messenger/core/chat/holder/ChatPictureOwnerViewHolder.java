/*
 * Picture row that also tracks an upload. bind loads the image from a local file or a URL,
 * square-cropped with rounded corners, and shows a progress bar or a failure overlay based on the
 * message state. A tap during an upload asks whether to discard it and, if confirmed, sends a
 * local broadcast carrying the message's local id. Any other tap opens ChatMessageActivity with
 * the picture URL.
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
import com.solletra.messenger.core.chat.ChatMessageActivity;
import com.solletra.messenger.core.model.ChatMessage;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

import java.io.File;

import jp.wasabeef.glide.transformations.CropSquareTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import timber.log.Timber;

public class ChatPictureOwnerViewHolder extends ChatBaseViewHolder implements View.OnClickListener{

    /**
     * Log tag used with Timber when a message arrives without a URL.
     */
    private static final String TAG = ChatPictureOwnerViewHolder.class.getSimpleName();

    @BindView(R.id.picture)
    ImageView picture;
    @BindView(R.id.failed)
    ViewGroup failed;
    @BindView(R.id.progress)
    ProgressBar progress;

    private final Context context;
    /**
     * The message from the last bind; onClick reads its state, local id and URL.
     */
    private ChatMessage message;


    public ChatPictureOwnerViewHolder(View view, Context context) {
        super(view);
        this.context = context;

        // picture is used right after super(view), so it must already be bound when the superclass
        // constructor returns.
        picture.setOnClickListener(this);
    }

    @Override
    public void bind(Context context, ChatMessage message) {
        this.message = message;
        // The corner radius comes in pixels from a dimension resource, so it scales with screen
        // density.
        int corner = context.getResources().getDimensionPixelSize(R.dimen.chat_image_upload_corner_radius);

        if (message.getUrl() != null) {

            // messages without a server id are still local files
            DrawableTypeRequest load;
            if (message.getIdMessage() == null) {
                load = Glide.with(context).load(new File(message.getUrl()));
            } else {
                load = Glide.with(context).load(message.getUrl());
            }
            // The square crop runs before the rounding, so the corners are cut from the cropped
            // square.
            load.bitmapTransform(new CropSquareTransformation(context),
                    new RoundedCornersTransformation(context, corner, 0))
                    .into(picture);

            // 1: uploading, 2: upload failed
            if (message.getState() == 1) {
                failed.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
            } else if (message.getState() == 2) {
                failed.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);

            } else {
                // Any other state shows neither the progress bar nor the failure overlay.
                failed.setVisibility(View.GONE);
                progress.setVisibility(View.GONE);
            }
        } else {
            // Without a URL only an error is logged; picture, failed and progress keep whatever
            // they showed before.
            Timber.tag(TAG).e("no url provided");
        }

        // The time is set whether or not a URL was present.
        setTime(message.getDateadded());
    }


    @Override
    public void onClick(View v) {
        // State 1 means an upload is running. The dialog cannot be dismissed with back or an
        // outside tap, so one of its two buttons must be chosen.
        if (message.getState() == 1) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.chat_upload_cancel_title))
                    .setPositiveButton(context.getString(R.string.chat_upload_discard), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            // Receivers registered with LocalBroadcastManager for the
                            // DISCARD_UPLOAD action get the local id under the ID extra.
                            Intent intent = new Intent("DISCARD_UPLOAD");
                            intent.putExtra("ID", message.getLocalId());
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        }
                    })
                    .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    }).setCancelable(false);

            AlertDialog alertDialog = alertDialogBuilder.create();

            alertDialog.show();
        } else {
            // States other than 1, failed uploads included, open the picture by its URL.
            Intent intent = ChatMessageActivity.createIntent(context, message.getUrl());
            context.startActivity(intent);
        }
    }
}
