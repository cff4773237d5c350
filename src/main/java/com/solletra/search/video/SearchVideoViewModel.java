/*
 * Holds the state of the video search list: one adapter, the inherited pagination, and a cached
 * first page of suggestions that is either restored from saved state or requested on creation.
 * Replies are appended through add for suggestions or addSearch for query results; both reset the
 * list when the offset is 0 and then move the offset to the adapter's item count, so the next load
 * asks for the following page. Taps on a row reach openVideo through the Delegate and are
 * re-emitted on opener for the fragment.
 */
package com.solletra.search.video;

import android.content.Context;

import com.solletra.RecyclerViewVideoModel;
import com.solletra.SmallVideoViewModel;
import com.solletra.core.BaseItem;
import com.solletra.core.RecyclerViewAdapter;
import com.solletra.core.RecyclerViewViewModel;
import com.solletra.core.VideoItem;
import com.solletra.core.ViewModel;

import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public class SearchVideoViewModel extends RecyclerViewVideoModel implements SmallVideoViewModel.Delegate {

    /**
     * Only the first page of suggestions is kept here; on restore it is replaced by the list from
     * the saved state.
     */
    List<BaseItem> recommended = new ArrayList<>(2);
    final PublishSubject<VideoItem> opener = PublishSubject.create();

    final SearchVideoAdapter adapter;

    SearchVideoViewModel(Context context, ViewModel.State savedInstanceState) {
        super(context, savedInstanceState);
        // Pages of 15: after a first page of 15 rows the offset becomes 15, and the next request
        // starts there.
        pagination.setLimit(15);

        // Restored state supplies the suggestions without a network request; otherwise the first
        // page is requested straight away.
        if (savedInstanceState instanceof SearchVideoInfoState) {
            SearchVideoInfoState state = (SearchVideoInfoState) savedInstanceState;
            recommended = state.videos;
        } else {
            load.onNext(pagination);
        }

        adapter = new SearchVideoAdapter(this);
        adapter.setHasStableIds(true);
        if (!recommended.isEmpty()) {
            adapter.addItems(recommended);
        }
    }

    @Override
    public RecyclerViewViewModel.RecyclerViewViewModelState getInstanceState() {
        return new SearchVideoInfoState(this);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Offset 0 makes add or addSearch treat the reply as a first page and replace the rows.
        pagination.setOffset(0);
        load.onNext(pagination);
    }

    @Override
    protected RecyclerViewAdapter<BaseItem> getAdapter() {
        return adapter;
    }

    @Override
    public void add(BaseItem[] result) {
        super.add(result);
        // Offset 0 means a first page, so the cached suggestions are replaced and old rows cleared
        // before adding.
        if (pagination.getOffset() == 0) {
            recommended.clear();
            Collections.addAll(recommended, result);
            if (result.length == 0) adapter.setEmpty(true);
            adapter.clear();
        }
        adapter.addItems(result, pagination);
        // The next offset is the number of rows now shown, for example 15 after one full page and
        // 30 after two.
        pagination.setOffset(adapter.getItemCount());
    }

    public void search(String query) {
        Timber.i("Search video:" + query);
        pagination.setOffset(0);
        adapter.clear();
        // Clearing the query shows the cached suggestions again with no request.
        if (query.isEmpty() && recommended != null) {
            adapter.addItems(recommended);
        } else {
            load.onNext(pagination);
        }
    }

    @Override
    public void openVideo(VideoItem videoItem) {
        opener.onNext(videoItem);
    }

    /**
     * Unlike add, this leaves recommended untouched.
     */
    void addSearch(VideoItem[] result) {
        // Offset 0 marks the first page of a new query, so the previous rows are cleared first.
        if (pagination.getOffset() == 0) {
            if (result.length == 0) adapter.setEmpty(true);
            adapter.clear();
        }
        adapter.addItems(result, pagination);
        pagination.setOffset(adapter.getItemCount());
    }
}
