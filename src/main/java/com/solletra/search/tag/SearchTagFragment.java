/*
 * Shows tag search results and suggested tags in a list, bridging SearchTagViewModel and the
 * network service. The view model asks for pages through its load subject. This fragment answers
 * each request by calling the search endpoint when a query is set, or the suggestion endpoint
 * otherwise, then feeds the returned array back with add, or calls fail on error. Taps arrive
 * through the next subject and open a tag screen. The divider decoration is kept in step with
 * whether the adapter holds items, and the view-scoped subscriptions are dropped when the view is
 * destroyed.
 */
package com.solletra.search.tag;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solletra.R;
import com.solletra.core.Pagination;
import com.solletra.core.ServiceBuilder;
import com.solletra.core.TagItem;
import com.solletra.core.ViewModel;
import com.solletra.databinding.FragmentSearchTagBinding;
import com.solletra.search.SearchBaseFragment;
import com.solletra.search.SearchService;
import com.solletra.tag.TagVideoFragment;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

public class SearchTagFragment extends SearchBaseFragment {

    private SearchService searchService;

    private SearchTagViewModel viewModel;
    private FragmentSearchTagBinding binding;
    private DividerItemDecoration decoration;
    private boolean decorationAdded;
    /**
     * Holds only subscriptions tied to the current view; it is cleared rather than disposed, so it
     * can be reused when the view is created again.
     */
    private final CompositeDisposable viewDisposables = new CompositeDisposable();

    @Override
    protected ViewModel onCreateViewModel(ViewModel.State savedViewModelState) {
        viewModel = new SearchTagViewModel(getActivity().getApplicationContext(), savedViewModelState);
        return viewModel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_search_tag, container, false);
        binding = FragmentSearchTagBinding.bind(view);
        binding.setViewModel(viewModel);

        decoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        decoration.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.middle_divider));
        // Reset before the call below because a new view starts with no decoration even if an
        // earlier view had one; without the reset the divider would be skipped on recreation.
        decorationAdded = false;
        updateDecoration(true);

        searchService = ServiceBuilder.build(SearchService.class);

        // Every page request from the view model, including those made by search, becomes a
        // network call here; a PublishSubject does not replay, so requests emitted before this
        // subscription are not seen.
        viewDisposables.add(viewModel.load.subscribe(new Consumer<Pagination>() {
            @Override
            public void accept(Pagination pagination) throws Exception {
                loadTags(pagination);
            }
        }));
        viewDisposables.add(viewModel.next.subscribe(new Consumer<TagItem>() {
            @Override
            public void accept(TagItem tagItem) throws Exception {
                clearFocus();
                TagVideoFragment.getInstance(SearchTagFragment.this, tagItem);
            }
        }));
        return view;
    }

    @Override
    public void onDestroyView() {
        // Clearing before super stops the load and next handlers from touching a destroyed view's
        // binding, and prevents a second set of handlers when onCreateView runs again.
        viewDisposables.clear();
        super.onDestroyView();
    }

    private void loadTags(Pagination pagination) {
        // An empty query means nothing was typed, so suggested tags keyed by the inherited hash
        // are paged instead of search results; both branches report back to the view model the
        // same way.
        if (!query.equals("")) {
            // Limit and offset come from the view model's pagination, which add advances to the
            // adapter's count after each page.
            searchService.searchTag(query, 5, pagination.getLimit(), pagination.getOffset())
                    .compose(SearchTagFragment.this.<TagItem[]>applySchedulers())
                    .subscribe(new Consumer<TagItem[]>() {
                        @Override
                        public void accept(TagItem[] responseBody) throws Exception {
                            viewModel.add(responseBody);
                            // The divider follows the adapter after each page lands: it is removed
                            // when nothing is listed and re-added once items appear.
                            updateDecoration(!viewModel.getAdapter().isEmpty());
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            viewModel.fail();
                        }
                    });
        } else {
            searchService.suggestedTags(hash, pagination.getLimit(), pagination.getOffset())
                    .compose(SearchTagFragment.this.<TagItem[]>applySchedulers())
                    .subscribe(new Consumer<TagItem[]>() {
                        @Override
                        public void accept(TagItem[] responseBody) throws Exception {
                            viewModel.add(responseBody);
                            updateDecoration(!viewModel.getAdapter().isEmpty());
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            viewModel.fail();
                        }
                    });
        }
    }

    /**
     * Calling with true is idempotent thanks to the flag, so repeated pages never stack the same
     * decoration twice; false always removes it and resets the flag, so the next true adds it
     * back.
     */
    private void updateDecoration(boolean tagsPresent) {
        if (tagsPresent) {
            if (!decorationAdded) {
                decorationAdded = true;
                binding.recyclerView.addItemDecoration(decoration);
            }
        } else {
            decorationAdded = false;
            binding.recyclerView.removeItemDecoration(decoration);
        }
    }

    @Override
    public void search(String query) {
        // Sending the current query again does nothing, so an unchanged string does not clear and
        // reload the list.
        if (!this.query.equals(query)) {
            this.query = query;
            viewModel.search(query);
        }
    }
}
