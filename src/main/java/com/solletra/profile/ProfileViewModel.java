/*
 * State for the own-profile screen. It holds the observable user shown in the header, the
 * wallpaper upload flag, and the subjects that ask the fragment to open settings or pick a
 * wallpaper. It owns the PersonalProfileAdapter, whose list always starts with the user as header.
 * The model restores that list from ProfileInfoState or builds it fresh, requests the first page
 * when there are no videos yet, and keeps the pagination offset in step with the number of videos.
 */
package com.solletra.profile;

import android.content.Context;
import android.databinding.ObservableField;
import android.net.Uri;

import com.solletra.FeedVideoViewModel;
import com.solletra.core.BaseItem;
import com.solletra.core.RecyclerViewAdapter;
import com.solletra.core.RecyclerViewViewModel;
import com.solletra.core.UserData;
import com.solletra.core.UserInfo;
import com.solletra.core.VideoItem;
import com.solletra.core.ViewModel;

import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;

public class ProfileViewModel extends ProfileBaseViewModel {

    public ObservableField<UserInfo> user = new ObservableField<>(null);
    public ObservableField<Boolean> processWallpaper = new ObservableField<>(false);
    /**
     * The fragment subscribes to these subjects. changeWallpaper and openSettings push true to
     * trigger the matching action.
     */
    public BehaviorSubject<Boolean> wallpaper = BehaviorSubject.create();
    public BehaviorSubject<Boolean> settings = BehaviorSubject.create();
    final PersonalProfileAdapter adapter;

    ProfileViewModel(Context context, ViewModel.State state, FeedVideoViewModel.CardDelegate delegate,PersonalProfileDelegate profileDelegate) {
        super(context, state);

        ArrayList<BaseItem> items;
        // A restored list already starts with the header user. A new page is requested only when
        // no videos were saved.
        if (state instanceof ProfileInfoState) {
            items = ((ProfileInfoState) state).content;
            user.set((UserInfo) items.get(0));
            if (items.size() == 1) {
                load.onNext(pagination);
            }
        } else {
            // A fresh screen starts from the locally stored user as header, then loads the first
            // page.
            user.set(new UserData(appContext).getUser());
            items = new ArrayList<>(2);
            items.add(user.get());
            load.onNext(pagination);
        }
        user.notifyChange();

        adapter = new PersonalProfileAdapter(delegate,profileDelegate);
        // Stable ids rely on the adapter's getItemId, which gives the placeholder row -1.
        adapter.setHasStableIds(true);
        adapter.setItems(items);
    }

    @Override
    public RecyclerViewViewModel.RecyclerViewViewModelState getInstanceState() {
        return new ProfileInfoState(this);
    }

    @Override
    protected RecyclerViewAdapter getAdapter() {
        return adapter;
    }

    public void changeWallpaper() {
        wallpaper.onNext(true);
    }

    public void openSettings() {
        settings.onNext(true);
    }

    void updateWallpaper(String wallpic) {
        UserInfo u = user.get();
        u.setWallpaper(wallpic);
        user.set(u);
        user.notifyChange();
        processWallpaper.set(false);
        processWallpaper.notifyChange();
    }

    @Override
    public void add(BaseItem[] result) {
        super.add(result);
        adapter.addItems(result, pagination);
        // The header row is excluded from the offset: a header plus 10 videos gives a count of 11
        // and an offset of 10.
        pagination.setOffset(adapter.getItemCount() - 1);
    }

    public void update(VideoItem video) {
        adapter.addItem(video);
    }

    public void remove(VideoItem video) {
        adapter.removeItem(video);
        // When the remaining videos no longer fill one page, more are fetched. With a limit of 20
        // and 19 left, loadMore runs.
        if (adapter.getItemCount() - 1 < pagination.getLimit()) {
            loadMore();
        }
    }

    public void processWallpaper(Uri data) {
        // The flag marks an upload in progress, and the local path previews the image until
        // updateWallpaper supplies the server value.
        processWallpaper.set(true);
        processWallpaper.notifyChange();
        UserInfo u = user.get();
        u.setWallpaper(data.getPath());
        user.set(u);
        user.notifyChange();
    }

    public void setUser(UserInfo info) {
        // The adapter's header item and the bound user field both get the new info, and then row 0
        // is redrawn.
        adapter.setUserInfo(info);
        user.set(info);
        user.notifyChange();
        adapter.notifyItemChanged(0);
    }
}
