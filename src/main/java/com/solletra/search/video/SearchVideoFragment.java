/*
 * Shows video search results, or suggested videos when the query is empty. The view model emits a
 * Pagination on its load stream; the fragment answers each with a SearchService call and hands the
 * array back to viewModel.add for suggestions, addSearch for query results, or fail on error.
 * Opening a video goes the other way, from the view model's opener stream to PlayerManager.
 * viewModel must already be set by onCreateViewModel when onCreateView reaches the binding and
 * subscriptions.
 */
package com.solletra.search.video;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solletra.R;
import com.solletra.core.Pagination;
import com.solletra.core.PlayerManager;
import com.solletra.core.ServiceBuilder;
import com.solletra.core.VideoItem;
import com.solletra.core.ViewModel;
import com.solletra.databinding.FragmentSearchVideoBinding;
import com.solletra.search.SearchBaseFragment;
import com.solletra.search.SearchService;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import timber.log.Timber;

public class SearchVideoFragment extends SearchBaseFragment {

    private SearchVideoViewModel viewModel;
    private SearchService searchService;
    /**
     * Holds the subscriptions to the view model's streams for the lifetime of one view.
     */
    private final CompositeDisposable viewDisposables = new CompositeDisposable();

    @Override
    protected ViewModel onCreateViewModel(ViewModel.State savedViewModelState) {
        viewModel = new SearchVideoViewModel(getActivity().getApplicationContext(), savedViewModelState);
        return viewModel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.fragment_search_video, container, false);
        FragmentSearchVideoBinding binding = FragmentSearchVideoBinding.bind(v);
        binding.setViewModel(viewModel);

        // Built again on each view creation; loadVideos depends on it being set before any load
        // event arrives.
        searchService = ServiceBuilder.build(SearchService.class);

        // Each emitted Pagination carries the limit and offset of the page to fetch next.
        viewDisposables.add(viewModel.load.subscribe(new Consumer<Pagination>() {
            @Override
            public void accept(Pagination pagination) {
                loadVideos(pagination);
            }
        }));

        viewDisposables.add(viewModel.opener.subscribe(new Consumer<VideoItem>() {
            @Override
            public void accept(VideoItem videoItem) {
                PlayerManager.open(SearchVideoFragment.this, videoItem.getIdMedia());
            }
        }));

        return v;
    }

    @Override
    public void onDestroyView() {
        // clear rather than dispose: a recreated view adds new subscriptions to this same
        // container, and a disposed container would dispose them at once.
        viewDisposables.clear();
        super.onDestroyView();
    }

    @Override
    public void search(String query) {
        // An unchanged query is ignored, so repeating it neither resets the offset nor reloads the
        // list.
        if (!this.query.equals(query)) {
            this.query = query;
            viewModel.search(query);
        }
    }

    private void loadVideos(final Pagination pagination) {
        // An empty query fetches suggestions using the inherited hash; they go through add, which
        // also caches the first page as the recommended list.
        if (query.isEmpty()) {
            searchService.suggestedVideo(hash, pagination.getLimit(), pagination.getOffset())
                    .compose(applySchedulers())
                    .subscribe(new Consumer<VideoItem[]>() {
                        @Override
                        public void accept(VideoItem[] videoItems) {
                            viewModel.add(videoItems);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            Timber.e(throwable, throwable.getMessage());
                            viewModel.fail();
                        }
                    });
        } else {
            // Query results go through addSearch, which leaves the cached suggestions intact for
            // when the query is cleared again.
            searchService.search(query, 1, pagination.getLimit(), pagination.getOffset())
                    .compose(applySchedulers())
                    .subscribe(new Consumer<VideoItem[]>() {
                        @Override
                        public void accept(VideoItem[] videoItems) {
                            viewModel.addSearch(videoItems);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            viewModel.fail();
                            Timber.e(throwable, throwable.getMessage());
                        }
                    });
        }
    }
}
