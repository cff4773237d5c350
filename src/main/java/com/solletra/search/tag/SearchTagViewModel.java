/*
 * Holds the tag list state: the adapter, the shared pagination and the load subject used to ask
 * for pages, plus the next subject that reports tapped tags. When restored from a
 * SearchTagInfoState it refills the adapter from the saved items; otherwise it emits a first page
 * request.
 */
package com.solletra.search.tag;

import android.content.Context;

import com.solletra.RecyclerViewVideoModel;
import com.solletra.core.BaseItem;
import com.solletra.core.RecyclerViewAdapter;
import com.solletra.core.RecyclerViewViewModel;
import com.solletra.core.TagItem;
import com.solletra.core.ViewModel;

import io.reactivex.subjects.PublishSubject;

import java.util.List;

public class SearchTagViewModel extends RecyclerViewVideoModel implements SearchTagItemViewModel.TagDelegate {

    public final PublishSubject<TagItem> next = PublishSubject.create();
    public SearchTagAdapter adapter;

    SearchTagViewModel(Context context, ViewModel.State savedInstanceState) {
        super(context, savedInstanceState);

        List<BaseItem> tags = null;
        // Restored state supplies the previous items, so no first load is emitted in that case.
        if(savedInstanceState instanceof SearchTagInfoState) {
            tags = ((SearchTagInfoState) savedInstanceState).tags;
        } else {
            load.onNext(pagination);
        }
        adapter = new SearchTagAdapter(this);
        adapter.setHasStableIds(true);
        if(tags != null) {
            adapter.addItems(tags);
        }
    }

    @Override
    public RecyclerViewViewModel.RecyclerViewViewModelState getInstanceState() {
        return new SearchTagInfoState(this);
    }

    @Override
    protected RecyclerViewAdapter<BaseItem> getAdapter() {
        return adapter;
    }

    @Override
    public void add(BaseItem[] result) {
        super.add(result);
        // A page at offset 0 starts a new result set: the adapter is emptied, and a zero-length
        // first page marks it empty so the placeholder row shows.
        if(pagination.getOffset() == 0) {
            if(result.length == 0)
                adapter.setEmpty(true);
            adapter.clear();
        }
        adapter.addItems(result, pagination);
        // The next request starts after what is shown; for example, a first page of 10 tags leaves
        // the offset at 10.
        pagination.setOffset(adapter.getItemCount());
    }

    @Override
    public void openTag(TagItem tag) {
        next.onNext(tag);
    }

    public void search(String query) {
        // Clearing and zeroing the offset before emitting makes the reply count as a fresh first
        // page in add.
        adapter.clear();
        pagination.setOffset(0);
        load.onNext(pagination);
    }
}
