/*
 * Shows the edit form for one upload, bound to an UploadFormViewModel. When the view model signals
 * a valid publish request, it looks up the upload's stored progress and replaces itself with
 * either the publish screen or the progress screen. The upload arrives as the "item" argument set
 * by getInstance. The viewModel field is assigned in onCreateViewModel and used from onCreateView
 * on, so that call must come first. Before any screen swap, the edited form is saved through
 * MediaUploadData so the next fragment works from the edited data.
 */
package com.solletra.profile.upload.form;

import android.content.Intent;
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
import com.solletra.databinding.UploadFormFragmentBinding;
import com.solletra.profile.upload.MediaUploadData;
import com.solletra.profile.upload.UploadItem;
import com.solletra.profile.upload.UploadVideoItem;
import com.solletra.profile.upload.progress.UploadProgressFragment;
import com.solletra.profile.upload.publish.PublishUploadFragment;
import com.solletra.profile.upload.publish.PublishVideoService;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class UploadFormFragment extends BaseFragment {
  private UploadFormViewModel viewModel;
  private UploadVideoItem upload;

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    View view = inflater.inflate(R.layout.upload_form_fragment, container, false);
    UploadFormFragmentBinding binding = UploadFormFragmentBinding.bind(view);

    binding.setViewModel(viewModel);

    upload = getArguments().getParcelable("item");

    // Only a fresh fragment loads the argument into the view model. After recreation, the view
    // model was rebuilt from its saved state and already holds the edited form, which the argument
    // would overwrite.
    if (savedInstanceState == null) {
      viewModel.set(upload);
    }

    // Each true the view model emits from publish() leads to openNext, so every successful publish
    // tap starts a new progress lookup.
    viewModel.getSelectRepository().compose(provider.bindToLifecycle()).subscribeOn(Schedulers.io()).subscribe(new Consumer<Boolean>() {
      @Override public void accept(Boolean result) {
        openNext();
      }
    });
    return view;
  }

  /**
   * Reads stored progress for the upload argument, not the edited form, and picks the next screen.
   * Exactly 100 goes to publishing, and any other value, for example 99, goes to the progress
   * screen.
   */
  private void openNext() {
    MediaUploadData uploadData = new MediaUploadData(getContext());
    uploadData.getProgress(upload).subscribe(new Consumer<UploadItem>() {
      @Override public void accept(UploadItem item) {
        if (item.getProgress() == 100){
          openPublishFragment();
        } else {
          openProgressFragment();
        }
      }
    }, new Consumer<Throwable>() {
      @Override public void accept(Throwable error) {
        // The lookup failed; stay on the form so the user can tap publish again.
      }
    });
  }

  /**
   * Shows the publish screen and also starts PublishVideoService with the same edited upload info
   * the screen receives.
   */
  private void openPublishFragment() {
    UploadVideoItem info = viewModel.getUploadInfo();
    Fragment fragment = PublishUploadFragment.getInstance(info);
    openFragment(fragment);
    Intent intent = PublishVideoService.getIntent(getContext(), info);
    getActivity().startService(intent);
  }

  private void openProgressFragment() {
    Fragment fragment = UploadProgressFragment.getInstance(viewModel.getUploadInfo());
    openFragment(fragment);
  }

  /**
   * Saves the edited form before the swap so both next screens find the stored data. The replace
   * is committed without a back stack entry, so Back does not return to this form.
   */
  private void openFragment(Fragment fragment) {
    MediaUploadData uploadData = new MediaUploadData(getContext());
    uploadData.save(viewModel.form.get());

    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    transaction.replace(R.id.uploadFragContainer, fragment);
    transaction.commit();
  }

  /**
   * Receives the saved view model state, which is null on first creation, and keeps the instance
   * for onCreateView as well as returning it to the base class.
   */
  @Override protected ViewModel onCreateViewModel(ViewModel.State savedViewModelState) {
    viewModel = new UploadFormViewModel(savedViewModelState);
    return viewModel;
  }

  /**
   * Stores the upload under the "item" key that onCreateView reads back.
   */
  public static Fragment getInstance(UploadVideoItem uploadInfo) {
    UploadFormFragment fragment = new UploadFormFragment();
    Bundle argument = new Bundle();
    argument.putParcelable("item", uploadInfo);
    fragment.setArguments(argument);
    return fragment;
  }
}
