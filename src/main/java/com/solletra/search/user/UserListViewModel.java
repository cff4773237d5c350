/*
 * Keeps the user list state: the adapter, pagination with a page size of 15, the load subject that
 * asks the fragment for pages, and the opener subject that reports tapped users. A restored
 * SearchUserInfoState refills the adapter, while a fresh start emits the first page request
 * instead. search resets to offset 0 and requests again.
 */
package com.solletra.search.user;

import android.content.Context;

import com.solletra.RecyclerViewVideoModel;
import com.solletra.UserViewModel;
import com.solletra.core.BaseItem;
import com.solletra.core.RecyclerViewAdapter;
import com.solletra.core.RecyclerViewViewModel;
import com.solletra.core.UserInfo;
import com.solletra.core.ViewModel;

import io.reactivex.subjects.PublishSubject;

import java.util.List;

import timber.log.Timber;

public class UserListViewModel extends RecyclerViewVideoModel implements UserViewModel.Delegate {

    public final PublishSubject<UserInfo> opener = PublishSubject.create();
    SearchUserAdapter adapter;

    public UserListViewModel(Context context, ViewModel.State savedInstanceState) {
        super(context, savedInstanceState);

        // Set before any load is emitted, so the first request already asks for 15 users.
        pagination.setLimit(15);
        List<BaseItem> versions = null;
        if (savedInstanceState instanceof SearchUserInfoState) {
            versions = ((SearchUserInfoState) savedInstanceState).videos;
        } else {
            load.onNext(pagination);
        }
        adapter = new SearchUserAdapter(this);
        adapter.setHasStableIds(true);

        if(versions != null) {
            adapter.addItems(versions);
        }
    }

    @Override
    public RecyclerViewViewModel.RecyclerViewViewModelState getInstanceState() {
        return new SearchUserInfoState(this);
    }

    @Override
    public RecyclerViewAdapter<BaseItem> getAdapter() {
        return adapter;
    }

    @Override
    public void add(BaseItem[] result) {
        super.add(result);
        // Unlike the tag list, nothing is cleared here at offset 0; search clears the adapter
        // itself before requesting.
        adapter.addItems(result, pagination);
        // The offset follows what is shown: after two full pages of 15 it becomes 30.
        pagination.setOffset(adapter.getItemCount());
    }

    public void search(String query) {
        Timber.i("Search tag:"+query);
        adapter.clear();
        pagination.setOffset(0);
        load.onNext(pagination);
    }

    @Override
    public void openProfile(UserInfo user) {
        // Forwards the tap to whoever subscribes to opener; with no subscriber the event is
        // dropped.
        opener.onNext(user);
    }
}
