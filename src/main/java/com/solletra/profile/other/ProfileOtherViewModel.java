/*
 * Backs the other-profile screen. It holds the shown user and owns the adapter whose first item is
 * that user. It turns header actions into events on the follow, action, navigation and load
 * subjects that the fragment subscribes to. The constructor builds the list from saved state, or
 * from the given info plus cached videos, and requests a page when needed. Loaded pages are
 * appended and the pagination offset is kept equal to the number of non-header rows.
 */
package com.solletra.profile.other;

import android.content.Context;
import android.databinding.ObservableField;

import com.solletra.FeedVideoViewModel;
import com.solletra.core.BaseItem;
import com.solletra.core.RecyclerViewAdapter;
import com.solletra.core.RecyclerViewViewModel;
import com.solletra.core.UserInfo;
import com.solletra.core.VideoItem;
import com.solletra.core.ViewModel;
import com.solletra.profile.NavigationRoute;
import com.solletra.profile.ProfileBaseViewModel;
import com.solletra.profile.ProfileDelegate;
import com.solletra.profile.ProfileNavigation;

import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collections;

public class ProfileOtherViewModel extends ProfileBaseViewModel implements ProfileDelegate {

    public ObservableField<UserInfo> user = new ObservableField<>(null);

    public final PublishSubject<UserInfo> action = PublishSubject.create();
    public final PublishSubject<UserInfo> follow = PublishSubject.create();

    final ProfileOtherAdapter adapter;

    /**
     * For example, restored content with a header and 12 videos requests nothing. Restored content
     * with only the header requests a page. A fresh start always requests one, even when cached
     * videos were added.
     */
    ProfileOtherViewModel(Context context, ViewModel.State state, UserInfo info, VideoItem[] cache, FeedVideoViewModel.CardDelegate delegate) {
        super(context, state);
        setOpenProfileLink(false);
        ArrayList<BaseItem> items;
        if(state instanceof ProfileVideoState) {
            items = ((ProfileVideoState) state).content;
            // The first saved item must be the header UserInfo, or this cast fails.
            user.set((UserInfo) items.get(0));
            // Only the header was restored, so the videos still need loading
            if(items.size() == 1) {
                load.onNext(pagination);
            }
        } else {
            items = new ArrayList<>();
            items.add(info);
            user.set(info);
            if(cache != null) Collections.addAll(items, cache);
            load.onNext(pagination);
        }
        adapter = new ProfileOtherAdapter(delegate, this);
        // Set while the adapter is new, since RecyclerView.Adapter refuses this change once
        // observers are registered.
        adapter.setHasStableIds(true);
        adapter.setItems(items);
    }

    @Override
    public RecyclerViewViewModel.RecyclerViewViewModelState getInstanceState() {
        return new ProfileVideoState(this);
    }

    @Override
    protected RecyclerViewAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void follow() {
        follow.onNext(user.get());
    }

    @Override
    public void unfollow() {
        follow.onNext(user.get());
    }

    @Override
    public void openChat() {
        action.onNext(user.get());
    }

    @Override
    public void openFollowers() {
        navigation.onNext(new ProfileNavigation(NavigationRoute.FOLLOWERS, user.get()));
    }

    @Override
    public void openFollowing() {
        navigation.onNext(new ProfileNavigation(NavigationRoute.FOLLOWING, user.get()));
    }

    @Override
    public void add(BaseItem[] items) {
        super.add(items);
        // For example, a header plus 20 videos gives a count of 21, so the next offset is 20.
        adapter.addItems(items, pagination);
        // The header item is not part of the paged content
        pagination.setOffset(adapter.getItemCount() - 1);
    }

    /**
     * notifyChange is needed because ObservableField.set does not notify when handed the same
     * instance it already holds.
     */
    public void set(UserInfo info) {
        user.set(info);
        user.notifyChange();
        adapter.setUserInfo(info);
    }

    /**
     * Follow handlers pass the same UserInfo they just changed, so without notifyChange the header
     * would not redraw.
     */
    public void update(UserInfo info) {
        user.set(info);
        user.notifyChange();
        adapter.setUserInfo(info);
    }
}
