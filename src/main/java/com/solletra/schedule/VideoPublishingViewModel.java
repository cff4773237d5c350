/*
 * Holds the shown upload item for data binding, and turns the layout's publish action into an
 * event on the publish subject, which the fragment subscribes to.
 */
package com.solletra.schedule;

import android.databinding.ObservableField;

import com.solletra.core.ViewModel;

import io.reactivex.subjects.BehaviorSubject;

public class VideoPublishingViewModel extends ViewModel {
    public ObservableField<UploadEventItem> item = new ObservableField<>(null);
    BehaviorSubject<Boolean> publish = BehaviorSubject.create();

    VideoPublishingViewModel(State savedInstanceState) {
        super(savedInstanceState);
    }

    public void publish() {
        publish.onNext(Boolean.TRUE);
    }

    public void update(UploadEventItem videoStatus) {
        item.set(videoStatus);
        // ObservableField.set skips notifying when the same instance is set again, so notifyChange
        // forces a refresh for a re-synced item.
        item.notifyChange();
    }

    public boolean isFailed(){
        return item.get() != null && item.get().getFailed();
    }
}
