/*
 * Shows the default clips in a three-column grid. onCreateView binds the views, builds a fresh
 * DefaultVideoAdapter whose selections go to the parent fragment, and starts an asynchronous clips
 * request. The callback either appends the parsed items and hides the failure view, or logs the
 * error and shows that view.
 */
package com.solletra.schedule;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solletra.R;
import com.solletra.core.BaseFragment;
import com.solletra.core.RetrofitCallback;
import com.solletra.core.ServiceBuilder;
import com.solletra.core.ViewModel;
import com.solletra.profile.upload.VideoService;

import okhttp3.ResponseBody;

import retrofit2.Call;

import timber.log.Timber;

public class DefaultVideoListFragment extends BaseFragment {

  @BindView(R.id.grid) RecyclerView grid;
  @BindView(R.id.failed_view) ViewGroup failedView;

  private DefaultVideoAdapter adapter;

  @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    View view = inflater.inflate(R.layout.fragment_diffault_video_list, container, false);
    ButterKnife.bind(this, view);
    adapter = new DefaultVideoAdapter(this);
    GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
    grid.setAdapter(adapter);
    // The parent fragment must implement EventVideoViewHolder.OnSelect or this cast throws
    // ClassCastException; a null parent passes the cast and fails only at the first selection.
    adapter.setListener((EventVideoViewHolder.OnSelect) getParentFragment());
    grid.setLayoutManager(gridLayoutManager);
    // The adapter is new with every view, so the clips are requested each time.
    loadDefaultVideo();
    return view;
  }

  private void loadDefaultVideo() {
    VideoService service = ServiceBuilder.build(VideoService.class);
    Call<ResponseBody> clips = service.clips();
    // The array class tells RetrofitCallback which type to turn the ResponseBody into before
    // onSuccess.
    clips.enqueue(new RetrofitCallback<UploadEventItem[]>(UploadEventItem[].class) {
      @Override protected void onFailure(String error) {
        Timber.e(error);
        failedView.setVisibility(View.VISIBLE);
      }

      @Override public void onSuccess(UploadEventItem[] result) {
        // addAll appends to whatever the adapter already holds.
        adapter.addAll(result);
        failedView.setVisibility(View.GONE);
      }
    });
  }

  /**
   * Returning null gives this fragment no view model.
   */
  @Override protected ViewModel onCreateViewModel(ViewModel.State savedViewModelState) {
    return null;
  }
}
