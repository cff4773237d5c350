/*
 * Opening screen of event creation, with three actions. upload replaces this fragment in
 * R.id.container with EventPickVideoFragment. schedule builds an empty UploadEventItem, stores it
 * through MediaUploadData.empty, opens EventManageActivity for it and finishes, while close just
 * finishes.
 */
package com.solletra.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import com.solletra.R;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solletra.core.BaseFragment;
import com.solletra.core.ViewModel;
import com.solletra.profile.upload.MediaUploadData;

import timber.log.Timber;

public class EventCreatorFragment extends BaseFragment {

  @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    View view = inflater.inflate(R.layout.fragment_event_creator, container, false);
    ButterKnife.bind(this, view);
    return view;
  }

  @OnClick(R.id.upload) public void upload() {
    FragmentManager fragmentManager = getFragmentManager();
    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    Fragment fragment = new EventPickVideoFragment();
    // replace removes this fragment from R.id.container, and no back stack entry is added.
    fragmentTransaction.replace(R.id.container, fragment);
    fragmentTransaction.commit();
  }

  @Override protected ViewModel onCreateViewModel(ViewModel.State savedViewModelState) {
    return null;
  }

  @OnClick(R.id.schedule) public void schedule() {
    UploadEventItem uploadEventItem = new UploadEventItem();
    // Casting the millisecond clock to int keeps only its low 32 bits, so the id may be negative;
    // for example, 4294967301 ms becomes 5. The same value is both the local id and the
    // notification id.
    int id = (int) System.currentTimeMillis();
    uploadEventItem.setIdLocal(id);
    uploadEventItem.setHash(hash);
    uploadEventItem.setNotifyId(id);
    MediaUploadData data = new MediaUploadData(getContext());
    data.empty(uploadEventItem);
    Timber.e("publish empty");
    // getIntent also writes hash into the item before putting it in the intent.
    Intent intent = EventManageActivity.getIntent(getContext(), uploadEventItem, hash);
    startActivity(intent);
    finish();
  }

  @OnClick(R.id.close) public void close() {
    finish();
  }
}
