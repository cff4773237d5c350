/*
 * Dialog that lists up to 50 of the user's events, fetched from LiveService with the stored user
 * hash, and reports the one tapped. onCreateView sets up a vertical list with dividers and starts
 * the request; an empty reply shows the empty view and a non-empty one fills the adapter. Tapping
 * a row passes its VideoItem to the listener's onSelected and dismisses the dialog, which in turn
 * calls the listener's onDismiss. setListener has to be called before the user can tap, dismiss or
 * cancel.
 */
package com.solletra.schedule;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solletra.R;
import com.solletra.R2;
import com.solletra.core.BaseViewHolder;
import com.solletra.core.RetrofitCallback;
import com.solletra.core.ServiceBuilder;
import com.solletra.core.UserData;
import com.solletra.core.VideoItem;
import com.solletra.live.LiveService;

import okhttp3.ResponseBody;
import retrofit2.Call;

public class EventPickerDialog extends DialogFragment implements BaseViewHolder.OnItemClickListener {
  private EventListAdapter adapter;
  @BindView(R2.id.event_list) RecyclerView list;
  @BindView(R2.id.empty_view) ViewGroup emptyView;
  private OnDismissListener listener;

  @Override public void onItemClick(View v, int position) {
    VideoItem item = adapter.get(position);
    // Selection is reported before dismiss, so onSelected runs before the listener's onDismiss.
    listener.onSelected(item);
    dismiss();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.dialog_event_picker, container, false);
    ButterKnife.bind(this, view);
    LinearLayoutManager manager = new LinearLayoutManager(getContext());
    adapter = new EventListAdapter(getActivity());
    list.setLayoutManager(manager);
    adapter.setListener(this);
    list.addItemDecoration(new DividerItemDecoration(getContext(), manager.getOrientation()));
    list.setAdapter(adapter);
    loadEvents();
    return view;
  }

  void loadEvents() {
    String hash = new UserData(getActivity()).getHash();
    // Page size 50 from offset 0; only this first page is requested.
    Call<ResponseBody> request = ServiceBuilder.build(LiveService.class).listEvents(hash, 50, 0);
    request.enqueue(new RetrofitCallback<VideoItem[]>(VideoItem[].class) {
      @Override public void onSuccess(VideoItem[] response) {
        process(response);
      }

      @Override protected void onFailure(String e) {

      }
    });
  }

  private void process(VideoItem[] response) {
    // On an empty reply the adapter is left untouched and only the empty view is shown.
    if (response.length == 0) {
      emptyView.setVisibility(View.VISIBLE);
    } else {
      adapter.addAll(response);
    }
  }

  @Override public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    listener.onDismiss(this);
  }

  @Override public void onCancel(DialogInterface dialog) {
    super.onCancel(dialog);
    listener.onDismiss(this);
  }

  public void setListener(OnDismissListener listener) {
    this.listener = listener;
  }

  public interface OnDismissListener {
    void onDismiss(EventPickerDialog dialog);

    void onSelected(VideoItem item);
  }
}
