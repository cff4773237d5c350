/*
 * Shows the upload progress of an event item and moves on to publishing when the upload completes.
 * getInstance packs the item into the arguments; onCreateView reads it back, binds the layout to
 * the view model from onCreateViewModel, and starts polling MediaUploadData every two seconds.
 * Each result updates that view model. When progress reaches 100, the content of the activity's
 * anim container is replaced with an UploadPublishFragment for the same item. Polling is disposed
 * when the view is destroyed.
 */
package com.solletra.schedule;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import com.solletra.profile.upload.progress.UploadProgressViewModel;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class EventProgressFragment extends BaseFragment {
  private UploadProgressViewModel viewModel;
  private UploadEventItem uploadInfo;
  private MediaUploadData mediaUpload;
  private Disposable updatesDisposable;

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    View inflate = inflater.inflate(R.layout.upload_progress_fragment, container, false);
    // Requires arguments set by getInstance; the item stored under "item" is used by every poll
    // and handed to the publish screen.
    uploadInfo = getArguments().getParcelable("item");
    Timber.i(uploadInfo.toString());
    UploadProgressFragmentBinding binding = UploadProgressFragmentBinding.bind(inflate);
    binding.setViewModel(viewModel);
    mediaUpload = new MediaUploadData(getContext());
    subscribeOnUpdates();
    return inflate;
  }

  private void subscribeOnUpdates() {
    // Polls every 2 s, starting at once. takeUntil passes on the item with progress 100 and then
    // completes, which runs maybeOpenPublishing. A failed read skips one poll; any other error ends
    // polling without opening publishing.
    // The returned Disposable is kept so that onDestroyView can end polling.
    updatesDisposable = Observable.interval(0, 2, TimeUnit.SECONDS)
        .compose(applySchedulers())
        .flatMap(new Function<Long, ObservableSource<UploadItem>>() {
          @Override
          public ObservableSource<UploadItem> apply(Long aLong) {
            // A failed read skips this poll only; the next one follows as usual.
            return mediaUpload.getProgress(uploadInfo).onErrorResumeNext(Observable.<UploadItem>empty());
          }
        })
        .takeUntil(new Predicate<UploadItem>() {
          @Override
          public boolean test(UploadItem videoStatus) {
            // Only a progress of exactly 100 stops polling; e.g. 99 keeps it going for another two
            // seconds.
            return videoStatus.getProgress() == 100;
          }
        })
        .subscribe(new Consumer<UploadItem>() {
          @Override
          public void accept(UploadItem videoStatus) throws Exception {
            Timber.i(videoStatus.toString());
            viewModel.update(videoStatus);
          }
        }, new Consumer<Throwable>() {
          @Override
          public void accept(Throwable throwable){
            Timber.e(throwable, throwable.getMessage());
          }
        }, new Action() {
          @Override
          public void run() {
            maybeOpenPublishing();
          }
        });
  }

  @Override
  public void onDestroyView() {
    if (updatesDisposable != null) {
      // Disposing stops the interval, so no later tick updates the view model or opens publishing
      // once the view is gone; nulling the field lets a repeat call skip this step.
      updatesDisposable.dispose();
      updatesDisposable = null;
    }
    super.onDestroyView();
  }

  private void maybeOpenPublishing() {
    // Completion can arrive after the fragment has been detached; then nothing is replaced and
    // only an error is logged.
    if (getActivity() == null) {
      Timber.e("not attached");
    } else {
      FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
      FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
      Fragment fragment = UploadPublishFragment.getInstance(uploadInfo);
      fragmentTransaction.replace(R.id.anim, fragment);
      fragmentTransaction.commit();
    }
  }

  @Override protected ViewModel onCreateViewModel(@Nullable ViewModel.State savedViewModelState) {
    viewModel = new UploadProgressViewModel(savedViewModelState);
    return viewModel;
  }

  /**
   * Storing the item in the arguments lets it survive when the fragment is recreated.
   */
  public static Fragment getInstance(UploadEventItem uploadInfo) {
    EventProgressFragment fragment = new EventProgressFragment();
    Bundle bundle = new Bundle();
    bundle.putParcelable("item", uploadInfo);
    fragment.setArguments(bundle);
    return fragment;
  }
}
