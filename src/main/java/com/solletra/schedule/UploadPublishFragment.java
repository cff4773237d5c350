/*
 * Shows the publishing status of one event upload and lets the user retry. The item arrives in the
 * "event" argument. onCreateView binds the layout to the view model, subscribes to its publish
 * requests and starts polling. Polling asks MediaUploadData.sync for the item's current state
 * every two seconds and pushes each result into the view model until a published item arrives, and
 * then finish is called. Only one poll runs at a time, because each new one disposes the old one,
 * and onDestroyView disposes it as well.
 */
package com.solletra.schedule;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solletra.R;
import com.solletra.core.BaseFragment;
import com.solletra.core.ViewModel;
import com.solletra.databinding.EventPublishFragmentBinding;
import com.solletra.profile.upload.MediaUploadData;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class UploadPublishFragment extends BaseFragment {
    private UploadEventItem uploadInfo;
    private MediaUploadData mediaUpload;
    private Disposable subscribe;
    private VideoPublishingViewModel viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The fragment must be created through getInstance; without arguments, getArguments()
        // returns null.
        uploadInfo = getArguments().getParcelable("event");
        View view = inflater.inflate(R.layout.event_publish_fragment, container, false);
        EventPublishFragmentBinding binding = EventPublishFragmentBinding.bind(view);
        // Relies on onCreateViewModel having already set viewModel.
        binding.setViewModel(viewModel);

        viewModel.publish.subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                publish();
            }
        });

        mediaUpload = new MediaUploadData(getContext());
        // A zero delay gives the first status at once, then one every 2 seconds.
        subscribeOnUpdates(0);

        return view;
    }

    private void publish() {
        uploadInfo.setFailed(false);
        // The 2-second first delay puts the first poll after the stored failed flag is cleared on
        // the next line.
        subscribeOnUpdates(2);
        mediaUpload.setFailed(uploadInfo.getIdLocal(), false);
    }

    private void subscribeOnUpdates(long delay) {
        // Disposing the previous chain keeps a retry from running two pollers side by side.
        if (subscribe != null) {
            subscribe.dispose();
        }
        subscribe = Observable.interval(delay, 2, TimeUnit.SECONDS)
                .compose(this.<Long>applySchedulers())
                .flatMap(new Function<Long, ObservableSource<UploadEventItem>>() {
                    @Override
                    public ObservableSource<UploadEventItem> apply(Long aLong) throws Exception {
                        return mediaUpload.sync(uploadInfo);
                    }
                })
                .takeUntil(new Predicate<UploadEventItem>() {
                    @Override
                    public boolean test(UploadEventItem localPublishItem) throws Exception {
                        return localPublishItem.isPublished();
                    }
                })
                .subscribe(new Consumer<UploadEventItem>() {
                    @Override
                    public void accept(UploadEventItem uploadEventItem) throws Exception {
                        sync(uploadEventItem);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // An error ends the stream, and polling stays stopped until publish is
                        // requested again.
                        Timber.e(throwable, throwable.getMessage());
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        finish();
                    }
                });
    }

    private void sync(UploadEventItem item) {
        viewModel.update(item);
        if(item.isPublished()){
            finish();
        }
    }

    @Override
    public void onDestroyView() {
        if (subscribe != null) {
            subscribe.dispose();
        }
        super.onDestroyView();
    }

    @Override
    protected ViewModel onCreateViewModel(ViewModel.State savedViewModelState) {
        viewModel = new VideoPublishingViewModel(savedViewModelState);
        return viewModel;
    }

    public static Fragment getInstance(UploadEventItem eventVideo) {
        Fragment fragment = new UploadPublishFragment();
        Bundle args = new Bundle();
        args.putParcelable("event", eventVideo);
        fragment.setArguments(args);
        return fragment;
    }
}
