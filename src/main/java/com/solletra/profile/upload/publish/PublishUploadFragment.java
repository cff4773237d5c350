/*
 * Shows the last step of an upload and watches whether its publishing failed. onCreateView binds
 * the view model, reads the UploadVideoItem passed through getInstance, listens for the view
 * model's publish events and starts polling. Every two seconds mediaUpload.isFailed is asked about
 * the item. Each answer sets the view model's inProcess to its opposite; a failed answer ends the
 * polling, and a not-failed answer finishes the activity. publish starts PublishVideoService for
 * the item and restarts the polling.
 */
package com.solletra.profile.upload.publish;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solletra.core.BaseFragment;
import com.solletra.core.ViewModel;
import com.solletra.databinding.UploadPublishFragmentBinding;
import com.solletra.profile.upload.MediaUploadData;
import com.solletra.profile.upload.UploadVideoItem;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Shows final fragment of upload process
 */

public class PublishUploadFragment extends BaseFragment {

    private VideoPublishingViewModel viewModel;
    private UploadVideoItem info;
    private MediaUploadData mediaUpload;
    private Disposable subscribe;

    /**
     * The item is stored under "item", the key onCreateView reads back.
     */
    public static Fragment getInstance(UploadVideoItem uploadInfo) {
        Fragment fragment = new PublishUploadFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("item", uploadInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(2130968808, container, false);
        UploadPublishFragmentBinding binding = UploadPublishFragmentBinding.bind(view);
        binding.setViewModel(viewModel);
        info = getArguments().getParcelable("item");
        mediaUpload = new MediaUploadData(getContext());

        // BehaviorSubject replays its latest value to a new subscriber, so a publish fired before
        // this line still reaches publish().
        viewModel.publish.subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                publish();
            }
        });

        subscribeOnUpdates();
        return view;
    }

    private void subscribeOnUpdates() {
        // interval waits two seconds before its first tick, so the first check comes two seconds
        // after subscribing.
        subscribe = Observable.interval(2L, TimeUnit.SECONDS)
                .compose(applySchedulers())
                .flatMap(new Function<Long, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(Long tick) throws Exception {
                        return mediaUpload.isFailed(info);
                    }
                })
                .takeUntil(new Predicate<Boolean>() {
                    @Override
                    public boolean test(Boolean aBoolean) throws Exception {
                        return aBoolean;
                    }
                })
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isFailed) throws Exception {
                        viewModel.update(!isFailed);
                        if (!isFailed) {
                            // The first poll that reports no failure closes the screen.
                            getActivity().finish();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // An error is only logged, and it ends the stream, so polling stops until
                        // publish subscribes again.
                        Timber.e(throwable, throwable.getMessage());
                    }
                });
    }

    private void publish() {
        Intent intent = PublishVideoService.getIntent(getContext(), info);
        getActivity().startService(intent);
        viewModel.update(true);
        // subscribe is set in onCreateView, so it is non-null here. Disposing it before
        // subscribing again keeps a single poll running and restarts the two-second wait.
        subscribe.dispose();
        subscribeOnUpdates();
    }

    @Override
    protected ViewModel onCreateViewModel(ViewModel.State state) {
        viewModel = new VideoPublishingViewModel(state);
        return viewModel;
    }
}
