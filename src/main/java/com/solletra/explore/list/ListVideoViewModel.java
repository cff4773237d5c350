/*
 * Backs the explore list: it holds the ListVideoAdapter, requests the first page through the
 * inherited load subject unless restored items exist, and exposes opener and refresh subjects to
 * subscribers. Results come back through add(), which calls stopLoading() and appends them.
 * Loading further pages is not supported.
 */
package com.solletra.explore.list;

import android.content.Context;

import com.solletra.RecyclerViewVideoModel;
import com.solletra.SmallVideoViewModel;
import com.solletra.core.BaseItem;
import com.solletra.core.Pagination;
import com.solletra.core.RecyclerViewAdapter;
import com.solletra.core.RecyclerViewViewModel;
import com.solletra.core.VideoItem;
import com.solletra.core.ViewModel;
import com.solletra.explore.ListVideoAdapter;

import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

public class ListVideoViewModel extends RecyclerViewVideoModel implements SmallVideoViewModel.Delegate {
    /**
     * PublishSubject: only current subscribers receive a tapped item, so one emitted before anyone
     * subscribes is lost.
     */
    final PublishSubject<VideoItem> opener = PublishSubject.create();
    /**
     * BehaviorSubject replays the latest pagination to each new subscriber, so a refresh requested
     * before subscription still arrives.
     */
    BehaviorSubject<Pagination> refresh = BehaviorSubject.create();
    public final ListVideoAdapter adapter;

    ListVideoViewModel(Context context, ViewModel.State savedInstanceState) {
        super(context, savedInstanceState);
        List<BaseItem> versions = null;
        // Restored state must be a ListVideoState; a restored but empty list still triggers a
        // fresh load, as does having no saved state.
        if (savedInstanceState != null) {
            versions = ((ListVideoState) savedInstanceState).videos;
            if (versions.isEmpty()) {
                load.onNext(pagination);
            }
        } else {
            load.onNext(pagination);
        }

        adapter = new ListVideoAdapter(this);
        adapter.setHasStableIds(true);
        if (versions != null) {
            // Restored items are shown without a new request.
            adapter.addItems(versions);
        }
    }

    @Override
    public RecyclerViewViewModel.RecyclerViewViewModelState getInstanceState() {
        return new ListVideoState(this);
    }

    @Override
    protected RecyclerViewAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onRefresh() {
        // Offset 0 restarts from the first page.
        pagination.setOffset(0);
        refresh.onNext(pagination);
    }

    @Override
    protected void loadMore() {
        // Not supported
    }

    public void add(VideoItem[] result) {
        stopLoading();
        adapter.addItems(result, pagination);
    }

    @Override
    public void openVideo(VideoItem item) {
        opener.onNext(item);
    }
}
