package com.solletra;

import android.databinding.ObservableField;

import com.solletra.core.ItemViewModel;
import com.solletra.core.VideoItem;

/**
 * One compact video row (explore list, video search, related videos): the row shows video, and a
 * tap opens it through the delegate.
 */
public class SmallVideoViewModel extends ItemViewModel<VideoItem> {

    public final ObservableField<VideoItem> video = new ObservableField<>(null);
    public Delegate delegate;

    @Override
    public void setItem(VideoItem item) {
        video.set(item);
        // set() is silent for the same instance, which a refreshed row may get again
        video.notifyChange();
    }

    public void openVideo() {
        delegate.openVideo(video.get());
    }

    public interface Delegate {
        void openVideo(VideoItem item);
    }
}
