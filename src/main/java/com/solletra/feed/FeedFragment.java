/*
 * Shows the feed. The view model, created in onCreateViewModel, must exist before onCreateView
 * binds it and subscribes to it. Each Pagination the view model emits on load becomes one
 * suggestedVideo request, whose result goes to viewModel.add, or to viewModel.fail on error. The
 * unread inbox count is read on resume and again on each "UPDATE_INBOX_MESSAGE" local broadcast
 * that arrives between onResume and onPause.
 */
package com.solletra.feed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solletra.CardFragment;
import com.solletra.MainActivityFragment;
import com.solletra.R;
import com.solletra.core.Pagination;
import com.solletra.core.ServiceBuilder;
import com.solletra.core.VideoItem;
import com.solletra.core.ViewModel;
import com.solletra.databinding.FeedFragmentBinding;
import com.solletra.messenger.core.inbox.InboxData;
import com.solletra.search.SearchService;

import io.reactivex.functions.Consumer;
import timber.log.Timber;

/**
 * The feed, first page of the home tab: video cards of the videos suggested for this user (no
 * feed call of its own exists on the server: the trending list for the user stands for it), pulled
 * to refresh, paged on scroll. The inbox button shows whether chats wait unread and turns to them.
 */
public class FeedFragment extends CardFragment {

    private FeedViewModel viewModel;
    private SearchService service;
    /**
     * Registered only while the fragment is resumed.
     */
    private final BroadcastReceiver inboxReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateUnreadCount();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.feed_fragment, container, false);
        FeedFragmentBinding binding = FeedFragmentBinding.bind(view);
        binding.setViewModel(viewModel);

        service = ServiceBuilder.build(SearchService.class);
        // Each emitted page is fetched with that page's limit and offset.
        viewModel.load.subscribe(new Consumer<Pagination>() {
            @Override
            public void accept(Pagination pagination) throws Exception {
                load(pagination);
            }
        });
        // The emitted value is ignored, and any emission opens the inbox. The parent fragment must
        // be a MainActivityFragment, or the cast throws ClassCastException.
        viewModel.openInbox.subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean open) throws Exception {
                ((MainActivityFragment) getParentFragment()).openInbox();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read here because broadcasts sent while the fragment was paused reach no receiver.
        updateUnreadCount();
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(inboxReceiver, new IntentFilter("UPDATE_INBOX_MESSAGE"));
    }

    @Override
    public void onPause() {
        // Unregisters before super.onPause, mirroring the registration after super.onResume.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(inboxReceiver);
        super.onPause();
    }

    private void updateUnreadCount() {
        // Both callers run on the main thread, since local broadcasts are delivered there, so
        // setting the observable field updates the binding in place.
        viewModel.unreadCount.set(new InboxData(getContext()).getUnreadCount());
    }

    private void load(Pagination pagination) {
        service.suggestedVideo(hash, pagination.getLimit(), pagination.getOffset())
                .compose(this.<VideoItem[]>applySchedulers())
                .subscribe(new Consumer<VideoItem[]>() {
                    @Override
                    public void accept(VideoItem[] result) {
                        // The whole page array is handed to the view model.
                        viewModel.add(result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Timber.e(throwable, throwable.getMessage());
                        // After logging, fail ends the loading state so the list can ask again.
                        viewModel.fail();
                    }
                });
    }

    @Override
    protected ViewModel onCreateViewModel(ViewModel.State savedViewModelState) {
        // The application context is passed rather than the activity, so the view model does not
        // hold the activity through it. The fragment itself is passed too.
        viewModel = new FeedViewModel(getActivity().getApplicationContext(), savedViewModelState, this);
        return viewModel;
    }
}
