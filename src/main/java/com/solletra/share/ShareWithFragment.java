/*
 * Shows users to share a media item with. Users are paged from MessageService.listUsers into the
 * local ShareData store, and the list shows that store's cursor; the chosen users' ids are then
 * sent in one directShare call. SimplePaginator both triggers loadMore from scrolling and guards
 * load, so that only one page request runs at a time: watch marks a request in flight and unwatch
 * clears the mark on success or failure. When the share succeeds, the chat with the first selected
 * user opens. When it fails, the activity's result is set to 10 before finish is called.
 */
package com.solletra.share;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solletra.core.BaseFragment;
import com.solletra.core.RetrofitCallback;
import com.solletra.core.ServiceBuilder;
import com.solletra.core.SimplePaginator;
import com.solletra.core.UserInfo;
import com.solletra.core.ViewModel;
import com.solletra.core.database.ShareData;
import com.solletra.messenger.core.MessageService;
import com.solletra.messenger.core.chat.ChatActivity;

import okhttp3.ResponseBody;

import retrofit2.Call;

import timber.log.Timber;

public class ShareWithFragment extends BaseFragment implements SimplePaginator.PaginatorListener {

    @BindView(2131886356)
    RecyclerView list;

    private MessageService profileService;
    private ShareWithAdapter shareAdapter;
    private ShareData shareData;
    /**
     * The paginator is built with 50, and load asks it for the limit and offset on every request.
     */
    private SimplePaginator paginator = new SimplePaginator(50);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(2130968783, container, false);
        ButterKnife.bind(this, view);

        shareData = new ShareData(getContext());
        // The adapter starts from whatever ShareData already holds, before any network page
        // arrives.
        shareAdapter = new ShareWithAdapter(getActivity(), shareData.getList());

        list.setAdapter(shareAdapter);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        list.setLayoutManager(manager);
        // More users are asked for as the list is scrolled.
        paginator.setManager(manager);
        list.addOnScrollListener(paginator);

        profileService = ServiceBuilder.build(MessageService.class);
        paginator.setListener(this);
        load();
        return view;
    }

    @Override
    protected ViewModel onCreateViewModel(ViewModel.State savedViewModelState) {
        return null;
    }

    @Override
    public void loadMore() {
        load();
    }

    private void load() {
        // Skipping while a request is in flight keeps scroll events from firing overlapping page
        // requests.
        if (!paginator.inProcess()) {
            Call<ResponseBody> feeds = profileService.listUsers(hash, paginator.getLimit(), paginator.getOffset());
            paginator.watch(feeds);
            feeds.enqueue(new RetrofitCallback<UserInfo[]>(UserInfo[].class) {
                @Override
                public void onSuccess(UserInfo[] result) {
                    // Each page is added to ShareData, and the adapter gets a fresh cursor over
                    // the whole store rather than over the page alone.
                    shareData.add(result);
                    shareAdapter.swapCursor(shareData.getList());
                    // The offset moves by the number of users actually received.
                    paginator.updateOffset(result.length);
                    paginator.unwatch();
                }

                @Override
                protected void onFailure(String error) {
                    // No offset update is made on failure; only the in-flight mark is cleared, so
                    // later scrolling can try again.
                    paginator.unwatch();
                }
            });
        }
    }

    public void send(long idMedia) {
        // The selected users are passed to ShareData.modifyOrder before the request, whatever its
        // outcome.
        shareData.modifyOrder(shareAdapter.getSelectedUsers());
        MessageService sendService = ServiceBuilder.build(MessageService.class);
        sendService.directShare(hash, shareAdapter.generateUsersIds(), idMedia)
                .enqueue(new RetrofitCallback<com.solletra.core.Error>(com.solletra.core.Error.class) {
                    @Override
                    public void onSuccess(com.solletra.core.Error result) {
                        openChat();
                    }

                    @Override
                    protected void onFailure(String error) {
                        getActivity().setResult(10);
                        finish();
                        Timber.e(error);
                    }
                });
    }

    private void openChat() {
        // The chat opens with the first user in selection order, as added by onSelect.
        UserInfo userInfo = shareAdapter.getSelectedUsers().get(0);
        Intent intent = ChatActivity.createIntent(getContext(),
                userInfo.getIdUser(),
                userInfo.getAvatar(),
                userInfo.getUsername());
        startActivity(intent);
        // The transition is applied after startActivity, and the share activity finishes, leaving
        // the chat in its place.
        getActivity().overridePendingTransition(2131034132, 2131034126);
        getActivity().finish();
    }
}
