/*
 * Shows upload progress and moves on to publishing once the upload is done. On view creation it
 * reads the upload from the "item" argument and starts a repeating poll through MediaUploadData.
 * Each reading is pushed into UploadProgressViewModel for the bound layout. A reading of exactly
 * 100 completes the poll, and the fragment then replaces itself with PublishUploadFragment.
 * Destroying the view disposes the poll, so a new one starts with each new view.
 */
package com.solletra.profile.upload.progress;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solletra.R;
import com.solletra.core.BaseFragment;
import com.solletra.core.ViewModel;
import com.solletra.databinding.UploadProgressFragmentBinding;
import com.solletra.profile.upload.MediaUploadData;
import com.solletra.profile.upload.UploadItem;
import com.solletra.profile.upload.UploadVideoItem;
import com.solletra.profile.upload.publish.PublishUploadFragment;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class UploadProgressFragment extends BaseFragment {
  private UploadProgressViewModel viewModel;
  private UploadVideoItem uploadInfo;
  private MediaUploadData mediaUpload;
  private Disposable updatesDisposable;

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    View view = inflater.inflate(R.layout.upload_progress_fragment, container, false);

    uploadInfo = getArguments().getParcelable("item");

    UploadProgressFragmentBinding binding = UploadProgressFragmentBinding.bind(view);
    binding.setViewModel(viewModel);

    mediaUpload = new MediaUploadData(getContext());
    // Runs after uploadInfo and mediaUpload are set, because the first tick fires immediately with
    // an initial delay of 0.
    subscribeOnUpdates();
    return view;
  }

  // Polls the upload progress every 2 seconds until it reaches 100, then opens publishing.
  private void subscribeOnUpdates() {
    // The disposable is kept so onDestroyView can stop the poll along with its pending completion
    // action.
    updatesDisposable = Observable.interval(0, 2, TimeUnit.SECONDS)
        .compose(applySchedulers())
        .flatMap(new Function<Long, ObservableSource<UploadItem>>() {
          @Override public ObservableSource<UploadItem> apply(Long aLong) throws Exception {
            // A failed read skips this poll only; the next one follows as usual.
            return mediaUpload.getProgress(uploadInfo).onErrorResumeNext(Observable.<UploadItem>empty());
          }
        })
        .takeUntil(new Predicate<UploadItem>() {
          @Override public boolean test(UploadItem videoStatus) throws Exception {
            return videoStatus.getProgress() == 100;
          }
        })
        .subscribe(new Consumer<UploadItem>() {
          @Override public void accept(UploadItem videoStatus) throws Exception {
            viewModel.update(videoStatus);
          }
        }, new Consumer<Throwable>() {
          // Any other error ends the stream without completion, so polling stops and publishing is
          // never opened.
          @Override public void accept(Throwable throwable) throws Exception {
            Timber.e(throwable, throwable.getMessage());
          }
        }, new Action() {
          // Reached only on completion, which happens after a 100 reading. Disposal in
          // onDestroyView prevents it.
          @Override public void run() throws Exception {
            maybeOpenPublishing();
          }
        });
  }

  @Override
  public void onDestroyView() {
    // Disposing before super stops further ticks and the completion action, so no screen swap
    // starts from a destroyed view.
    if (updatesDisposable != null) {
      updatesDisposable.dispose();
      updatesDisposable = null;
    }
    super.onDestroyView();
  }

  /**
   * A completion after detachment only logs, since there is no activity for the transaction.
   * Otherwise the publish screen replaces this one in the same container, without a back stack
   * entry.
   */
  private void maybeOpenPublishing() {
    if (getActivity() == null) {
      Timber.e("not attached");
    } else {
      FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
      FragmentTransaction transaction = fragmentManager.beginTransaction();
      Fragment fragment = PublishUploadFragment.getInstance(uploadInfo);
      transaction.replace(R.id.uploadFragContainer, fragment);
      transaction.commit();
    }
  }

  /**
   * Keeps the view model built from any saved state for onCreateView and returns it to the base
   * class.
   */
  @Override protected ViewModel onCreateViewModel(ViewModel.State savedViewModelState) {
    viewModel = new UploadProgressViewModel(savedViewModelState);
    return viewModel;
  }

  /**
   * Stores the upload under the "item" key that onCreateView reads back.
   */
  public static Fragment getInstance(UploadVideoItem uploadInfo) {
    UploadProgressFragment fragment = new UploadProgressFragment();
    Bundle argument = new Bundle();
    argument.putParcelable("item", uploadInfo);
    fragment.setArguments(argument);
    return fragment;
  }
}
