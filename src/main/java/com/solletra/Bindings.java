package com.solletra;

import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solletra.core.LinkTouchMovementMethod;
import com.solletra.core.RecyclerViewViewModel;
import com.solletra.core.VideoItem;
import com.bumptech.glide.Glide;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * The binding adapters the layouts use: the generated bindings call these to put a value into a
 * view.
 */
public class Bindings {

    /** Shows the view model's paged list in the RecyclerView. */
    public static void setViewModel(RecyclerView recyclerView, RecyclerViewViewModel viewModel) {
        if (viewModel != null) {
            viewModel.setupRecyclerView(recyclerView);
        }
    }

    /** Loads the picture at url, cropped to fill the view; no url clears the view. */
    public static void setImageFromUrl(ImageView view, String url) {
        if (url == null) {
            Glide.clear(view);
            view.setImageDrawable(null);
        } else {
            Glide.with(view.getContext()).load(url).centerCrop().into(view);
        }
    }

    /** Loads the picture at url (an avatar) cut to a circle; no url clears the view. */
    public static void setCircleImageFromUrl(ImageView view, String url) {
        if (url == null) {
            Glide.clear(view);
            view.setImageDrawable(null);
        } else {
            Glide.with(view.getContext()).load(url)
                    .bitmapTransform(new CropCircleTransformation(view.getContext()))
                    .into(view);
        }
    }

    /**
     * Profile wallpaper: the uploaded picture's url, or the path of a picture being uploaded.
     * Without one the view shows nothing.
     */
    public static void updateWallpaper(ParallaxImageView view, String wallpaper) {
        setImageFromUrl(view, wallpaper == null || wallpaper.isEmpty() ? null : wallpaper);
    }

    /** The tags of tagLink become tappable in the view; without tags the view takes no touches. */
    public static void setMovementMethod(TextView view, String tagLink) {
        view.setMovementMethod(tagLink == null || tagLink.isEmpty() ? null : new LinkTouchMovementMethod());
    }

    /**
     * The badge on a video's preview: "LIVE" while it is live, the start time of a scheduled
     * event, nothing (hidden) for a recorded video.
     */
    public static void updateBadge(TextView badge, VideoItem video) {
        if (video != null && video.isLive()) {
            badge.setText(R.string.badge_live);
            badge.setVisibility(View.VISIBLE);
        } else if (video != null && video.isEvent()) {
            badge.setText(video.getFormattedEventTime());
            badge.setVisibility(View.VISIBLE);
        } else {
            badge.setVisibility(View.GONE);
        }
    }

    /** Shows message as the field's error, or clears the error when it is null. */
    public static void setErrorMessage(TextInputLayout layout, String message) {
        layout.setError(message);
        layout.setErrorEnabled(message != null);
    }
}
