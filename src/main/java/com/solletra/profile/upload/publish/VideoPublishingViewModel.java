/*
 * Holds the publish step's state for data binding: inProcess starts true and is set through
 * update, and publish() pushes TRUE into a BehaviorSubject, which keeps that value for any later
 * subscriber such as PublishUploadFragment.
 */
package com.solletra.profile.upload.publish;

import android.databinding.ObservableField;

import com.solletra.core.ViewModel;

import io.reactivex.subjects.BehaviorSubject;

/**
 * View model for final step of upload
 */

public class VideoPublishingViewModel extends ViewModel {

    public ObservableField<Boolean> inProcess = new ObservableField<>(true);
    BehaviorSubject<Boolean> publish = BehaviorSubject.create();

    VideoPublishingViewModel(State savedInstanceState) {
        super(savedInstanceState);
    }

    public void publish() {
        publish.onNext(Boolean.TRUE);
    }

    public void update(Boolean videoStatus) {
        inProcess.set(videoStatus);
    }
}
