/*
 * Keeps the feed's list state on top of RecyclerViewVideoModel. The constructor either asks for
 * the first page through the load subject or refills the adapter from a saved FeedState without
 * reloading. Each page given to add goes to the base class and to the adapter, and the pagination
 * offset then moves to the adapter's item count. getInstanceState packs the adapter's items and
 * the current Pagination into a FeedState, which the constructor reads back after recreation.
 */
package com.solletra.feed;

import android.content.Context;
import android.databinding.ObservableField;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.solletra.FeedVideoViewModel;
import com.solletra.RecyclerViewVideoModel;
import com.solletra.core.BaseItem;
import com.solletra.core.Pagination;
import com.solletra.core.RecyclerViewAdapter;
import com.solletra.core.RecyclerViewViewModel;
import com.solletra.core.ViewModel;
import com.solletra.tag.TagListVideoAdapter;

import java.util.ArrayList;

import io.reactivex.subjects.PublishSubject;

/**
 * The feed: video cards a page at a time, and the count of unread chats on the inbox button,
 * which turns to the inbox.
 */
public class FeedViewModel extends RecyclerViewVideoModel {

    /**
     * Starts at 0; nothing in this class changes it.
     */
    public final ObservableField<Integer> unreadCount = new ObservableField<>(0);
    /**
     * Emits true on every call to inbox; this class opens nothing itself, it only signals its
     * observers.
     */
    public final PublishSubject<Boolean> openInbox = PublishSubject.create();

    private final TagListVideoAdapter adapter;

    FeedViewModel(Context context, ViewModel.State savedInstanceState, FeedVideoViewModel.CardDelegate delegate) {
        super(context, savedInstanceState);
        adapter = new TagListVideoAdapter(delegate);
        // With stable ids on, RecyclerView keeps card views across data changes, so the adapter's
        // getItemId must give each item a fixed id.
        adapter.setHasStableIds(true);
        // With no saved state, a new Pagination is made and published on load to ask for the first
        // page.
        if (savedInstanceState == null) {
            pagination = new Pagination(10);
            load.onNext(pagination);
        } else {
            // The cast needs a state made by getInstanceState; any other State subclass throws
            // ClassCastException here.
            FeedState state = (FeedState) savedInstanceState;
            pagination = state.pagination;
            // The saved pagination, offset included, is reused as it is, so the next load
            // continues after the restored cards.
            adapter.addItems(state.videos.toArray(new BaseItem[state.videos.size()]), pagination);
        }
    }

    public void inbox(View view) {
        openInbox.onNext(true);
    }

    @Override
    protected RecyclerViewAdapter<BaseItem> getAdapter() {
        return adapter;
    }

    @Override
    public void add(BaseItem[] result) {
        super.add(result);
        adapter.addItems(result, pagination);
        // Taken from the adapter rather than from the page length: if each page adds its cards,
        // two pages of 10 leave an offset of 20.
        pagination.setOffset(adapter.getItemCount());
    }

    @Override
    public FeedState getInstanceState() {
        return new FeedState(this);
    }

    /**
     * Saved feed: the loaded cards and where the next page starts.
     */
    static class FeedState extends RecyclerViewViewModel.RecyclerViewViewModelState {

        /**
         * Parcel uses this to rebuild a FeedState through the private Parcel constructor.
         */
        public static Parcelable.Creator<FeedState> CREATOR = new Parcelable.Creator<FeedState>() {
            @Override
            public FeedState createFromParcel(Parcel source) {
                return new FeedState(source);
            }

            @Override
            public FeedState[] newArray(int size) {
                return new FeedState[size];
            }
        };

        final ArrayList<BaseItem> videos;
        final Pagination pagination;

        FeedState(FeedViewModel viewModel) {
            super(viewModel);
            videos = viewModel.adapter.getItems();
            pagination = viewModel.pagination;
        }

        private FeedState(Parcel in) {
            super(in);
            // Reads in the order writeToParcel writes: the base fields, then the typed list, then
            // the pagination; changing one side alone misreads the parcel.
            videos = in.createTypedArrayList(BaseItem.CREATOR);
            pagination = in.readParcelable(getClass().getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeTypedList(videos);
            dest.writeParcelable(pagination, flags);
        }
    }
}
