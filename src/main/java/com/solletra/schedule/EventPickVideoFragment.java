/*
 * Lets the user pick a device video shorter than two minutes from the media store, preview it
 * looping, and pass it on. A cursor loader fills a three-column grid through LocalVideoAdapter;
 * tapping a cell calls onSelect, which stores the item and plays it in a VideoView that display
 * creates 500 ms after the view is built, sized from the wrap's width and height at that moment.
 * The save button starts EventUploadService for local items, then opens EventManageActivity with
 * the item and finishes. The chosen item survives recreation through the saved-state bundle under
 * the key "url".
 */
package com.solletra.schedule;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solletra.R;
import com.solletra.R2;
import com.solletra.core.BaseFragment;
import com.solletra.core.ViewModel;

import timber.log.Timber;

public class EventPickVideoFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>,
    EventVideoViewHolder.OnSelect {
  /**
   * Created in code by display rather than bound, so it stays null until the delayed runnable has
   * run.
   */
  VideoView videoView;
  @BindView(R2.id.video_picker_grid) RecyclerView grid;
  @BindView(R2.id.video_picker_video_wrap) ConstraintLayout selected;
  @BindView(R2.id.hint) ViewGroup hint;
  @BindView(R2.id.event_video_picker_save) ImageButton next;

  EventVideoPickerViewModel viewModel;
  private LocalVideoAdapter adapter;
  /**
   * The selected video; null until a grid cell is tapped or a saved state restores it.
   */
  private UploadEventItem eventVideo;
  private final Runnable displayRunnable = new Runnable() {
    @Override public void run() {
      display();
    }
  };

  @Override protected ViewModel onCreateViewModel(@Nullable ViewModel.State savedViewModelState) {
    viewModel = new EventVideoPickerViewModel(savedViewModelState);
    return viewModel;
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    View view = inflater.inflate(R.layout.event_picker_upload, container, false);
    ButterKnife.bind(this, view);
    // Loader id 0; restartLoader discards any earlier query with that id, so each new view queries
    // the media store again.
    getLoaderManager().restartLoader(0, new Bundle(), this);
    adapter = new LocalVideoAdapter(getActivity(), null);
    adapter.setListener(this);
    GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
    final int space = getResources().getDimensionPixelSize(R.dimen.margin_quarter);
    grid.addItemDecoration(new RecyclerView.ItemDecoration() {
      @Override public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = space;
        outRect.right = space;
        outRect.bottom = space;
        // Every cell gets the quarter margin left, right and below; only the cell at position 0
        // also gets it on top.
        outRect.top = parent.getChildLayoutPosition(view) == 0 ? space : 0;
      }
    });
    grid.setLayoutManager(gridLayoutManager);
    grid.setAdapter(adapter);
    if (videoView == null) {
      // Posting on the wrap's queue with a 500 ms delay lets display read the wrap's size after
      // layout has had a chance to run.
      selected.postDelayed(displayRunnable, 500);
    }
    if (savedInstanceState != null) {
      // Restores the selection written by onSaveInstanceState; when no VideoView exists yet,
      // display plays the restored item once it creates one.
      eventVideo = savedInstanceState.getParcelable("url");
      if (eventVideo != null && videoView != null) {
        videoView.seekTo(0);
        videoView.start();
        Timber.i("start video view");
      } else {
        Timber.i("VideoView is null");
      }
    }
    return view;
  }

  private void display() {
    videoView = new VideoView(getContext());
    RelativeLayout.LayoutParams layoutParams =
        new RelativeLayout.LayoutParams(selected.getWidth(), selected.getHeight());
    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    selected.addView(videoView, layoutParams);
    // A restored selection plays at once; with none, the hint is raised above the new VideoView.
    if (eventVideo != null) {
      play();
    } else {
      hint.bringToFront();
    }
  }

  @Override public void onDestroyView() {
    if (selected != null) {
      // Cancels a display that is still pending, so no VideoView is added to a view that is being
      // torn down.
      selected.removeCallbacks(displayRunnable);
    }
    super.onDestroyView();
  }

  @Override public void onDestroy() {
    // the video view is created with a delay and may not exist yet
    if (videoView != null) {
      videoView.stopPlayback();
    }
    super.onDestroy();
  }

  @Override public void onPause() {
    if (videoView != null) {
      videoView.pause();
    }
    super.onPause();
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    outState.putParcelable("url", eventVideo);
    super.onSaveInstanceState(outState);
  }

  @Override public void onSelect(UploadEventItem eventItem, int position) {
    eventVideo = eventItem;
    play();
    hint.setVisibility(View.GONE);
    videoView.bringToFront();
  }

  @OnClick(R.id.close) public void close() {
    finish();
  }

  @OnClick(R.id.event_video_picker_save) public void next() {
    // The clock in milliseconds cast to int and passed through Math.abs; the same value is used as
    // both the local id and the notification id.
    int localId = Math.abs((int) System.currentTimeMillis());
    // Only local items are uploaded; the upload service starts before the manage screen opens, and
    // both receive the same item.
    if (eventVideo.isLocal()) {
      eventVideo.setPath(Uri.parse(eventVideo.getUrl()));
      eventVideo.setIdLocal(localId);
      eventVideo.setHash(hash);
      eventVideo.setNotifyId(localId);
      Intent uploadIntent = EventUploadService.getIntent(getContext(), eventVideo);
      getContext().startService(uploadIntent);
    }
    Intent intent = EventManageActivity.getIntent(getContext(), eventVideo, hash);

    startActivity(intent);
    finish();
  }

  private void play() {
    // Stops a clip that is already playing before the new URI is set.
    if (videoView.isPlaying()) {
      videoView.stopPlayback();
    }
    next.setVisibility(View.VISIBLE);
    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
      @Override public void onPrepared(MediaPlayer mp) {
        // Looping is set on the prepared player, so the preview repeats until another pick or a
        // pause.
        mp.setLooping(true);
        mp.start();
      }
    });
    videoView.setVideoURI(Uri.parse(eventVideo.getUrl()));
    videoView.seekTo(0);
    videoView.start();
  }

  @Override public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    String[] projection = {
        MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.Video.VideoColumns.DURATION,
    };
    // MediaStore durations are in milliseconds, so the bound of 120000 keeps only videos shorter
    // than two minutes.
    String selection = MediaStore.Video.VideoColumns.DURATION + " < ?";
    return new CursorLoader(getContext(), MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection,
        new String[] {
            String.valueOf(120000)
        }, null);
  }

  @Override public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    // An empty result hides the grid.
    adapter.swapCursor(data);
    if (data.getCount() > 0) {
      grid.setVisibility(View.VISIBLE);
    } else {
      grid.setVisibility(View.GONE);
    }
  }

  @Override public void onLoaderReset(Loader<Cursor> loader) {
    Timber.i("reset");
  }
}
