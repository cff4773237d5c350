package com.solletra.core;

import android.databinding.ObservableBoolean;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import io.reactivex.subjects.BehaviorSubject;

/**
 * View model of a paged list. The fragment subscribes to load and fetches each page it emits;
 * scrolling to the end of the list asks for the next page, pulling to refresh for the first one.
 * isLoading is true from a request until stopLoading or fail, and drives the refresh indicator.
 */
public abstract class RecyclerViewViewModel extends ViewModel {

    public final ObservableBoolean isLoading = new ObservableBoolean(false);
    /**
     * The pages to fetch. A page asked for before the fragment subscribes (the constructors ask
     * for the first one) is handed to it on subscription.
     */
    public final BehaviorSubject<Pagination> load = BehaviorSubject.create();
    public Pagination pagination = new Pagination();

    private RecyclerView.LayoutManager layoutManager;
    /** Scroll state saved with the view model, applied to the next list this model is shown in. */
    private Parcelable layoutState;
    private final RecyclerView.OnScrollListener pager = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dy > 0 && !isLoading.get() && !recyclerView.canScrollVertically(1)) {
                loadMore();
            }
        }
    };

    protected RecyclerViewViewModel(@Nullable State savedInstanceState) {
        super(savedInstanceState);
        if (savedInstanceState instanceof RecyclerViewViewModelState) {
            layoutState = ((RecyclerViewViewModelState) savedInstanceState).layoutState;
        }
    }

    protected abstract RecyclerView.Adapter getAdapter();

    @Override
    public abstract RecyclerViewViewModelState getInstanceState();

    /**
     * Shows this model's list in recyclerView (a vertical list unless the view has a layout manager
     * of its own) and asks for the next page whenever it is scrolled to its end.
     */
    public void setupRecyclerView(RecyclerView recyclerView) {
        layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            layoutManager = new LinearLayoutManager(recyclerView.getContext());
            recyclerView.setLayoutManager(layoutManager);
        }
        if (layoutState != null) {
            layoutManager.onRestoreInstanceState(layoutState);
            layoutState = null;
        }
        recyclerView.setAdapter(getAdapter());
        recyclerView.removeOnScrollListener(pager);
        recyclerView.addOnScrollListener(pager);
    }

    /** Pull to refresh: asks for the first page again. */
    public void onRefresh() {
        isLoading.set(true);
        pagination.setOffset(0);
        load.onNext(pagination);
    }

    /** Asks for the page after the items held, at the offset the last page left. */
    protected void loadMore() {
        isLoading.set(true);
        load.onNext(pagination);
    }

    /**
     * Ends the loading state. It notifies even when isLoading was already false, so a refresh
     * indicator that the list's own pull gesture started is stopped too.
     */
    public void stopLoading() {
        isLoading.set(false);
        isLoading.notifyChange();
    }

    /**
     * The last request failed: loading ends and the offset stays, so the next scroll to the end
     * or refresh asks for the same page again.
     */
    public void fail() {
        stopLoading();
    }

    /** Saved state of a list view model: its list's scroll position. */
    public abstract static class RecyclerViewViewModelState extends State {
        private final Parcelable layoutState;

        protected RecyclerViewViewModelState(RecyclerViewViewModel viewModel) {
            super(viewModel);
            layoutState = viewModel.layoutManager != null
                    ? viewModel.layoutManager.onSaveInstanceState() : viewModel.layoutState;
        }

        protected RecyclerViewViewModelState(Parcel in) {
            super(in);
            layoutState = in.readParcelable(getClass().getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeParcelable(layoutState, flags);
        }
    }
}
