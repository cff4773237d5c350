package com.solletra;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.view.View;

import com.solletra.core.ItemViewModel;
import com.solletra.core.TouchableSpan;
import com.solletra.core.UserInfo;
import com.solletra.core.VideoItem;

/**
 * One video card of the feed, a profile or a tag: author, preview, title, tags, counts, and the
 * card's actions, which go to the delegate (the screen showing the list).
 */
public class FeedVideoViewModel extends ItemViewModel<VideoItem> {

    public CardDelegate delegate;
    public VideoItem videoItem;

    @Override
    public void setItem(VideoItem item) {
        videoItem = item;
        notifyChange();
    }

    public String getAvatar() {
        return videoItem.getAvatar();
    }

    public String getUsername() {
        return videoItem.getUsername();
    }

    public String getElapsedTime() {
        return videoItem.getRelativeTime();
    }

    public String getLocation() {
        return videoItem.getLocation();
    }

    public String getThumb() {
        return videoItem.getThumb();
    }

    public boolean getLive() {
        return videoItem.isLive();
    }

    public boolean getEvent() {
        return videoItem.isEvent();
    }

    public String getDuration() {
        return videoItem.getFormattedTime();
    }

    public String getTitle() {
        return videoItem.getTitle();
    }

    /** Whether the video has tags to show. */
    public boolean getTags() {
        return videoItem.hasTags();
    }

    /** The tags as text, e.g. "#a #b "; the tags view takes its touch handling from it. */
    public String getTagLink() {
        return videoItem.getTagString();
    }

    public String getLiked() {
        return videoItem.getLikedString();
    }

    public String getViews() {
        return videoItem.getAmountString();
    }

    /**
     * The tags as tappable text, "#a   #b   ": a tap on one opens that tag's screen. Built once per
     * video and kept with it.
     */
    public SpannedString generateTags(Context context) {
        if (videoItem.getSpannedTags() == null) {
            int color = ContextCompat.getColor(context, R.color.tag_color);
            int activeColor = ContextCompat.getColor(context, R.color.tag_active_color);
            int activeBackground = ContextCompat.getColor(context, R.color.tag_active_background_color);
            SpannableStringBuilder text = new SpannableStringBuilder();
            if (videoItem.hasTags()) {
                for (String tag : videoItem.getTags()) {
                    Spannable span = new SpannableString("#" + tag);
                    span.setSpan(new TouchableSpan(color, activeColor, activeBackground) {
                        @Override
                        protected void onTouched(String text) {
                            delegate.openTag(text);
                        }
                    }, 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    text.append(span).append("   ");
                }
            }
            videoItem.setSpannedTags(new SpannedString(text));
        }
        return videoItem.getSpannedTags();
    }

    public void openProfile(View view) {
        delegate.openProfile(videoItem.getUser());
    }

    public void manageVideo(View view) {
        delegate.manageVideo(view, videoItem);
    }

    public void openVideo() {
        delegate.openVideo(videoItem);
    }

    public void sendMessage(View view) {
        delegate.sendMessage(videoItem);
    }

    public void share(View view) {
        delegate.share(videoItem);
    }

    /**
     * What a video card asks of the screen that lists it.
     */
    public interface CardDelegate {
        void openProfile(UserInfo user);

        /** Offers to edit or delete the video; anchor is the card's action button. */
        void manageVideo(View anchor, VideoItem video);

        void openVideo(VideoItem video);

        /** Shares the video with users of the app, in their chats. */
        void sendMessage(VideoItem video);

        /** Shares a link to the video through another app. */
        void share(VideoItem video);

        /** Opens the screen of a tag, given as shown ("#tag"). */
        void openTag(String tag);
    }
}
