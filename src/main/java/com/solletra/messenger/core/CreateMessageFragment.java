/*
 * Lists users the signed-in user can message, filling the list first from rows cached in ShareData
 * and then page by page from MessageService.listUsers, and hands the picked user back to the
 * hosting activity. SimplePaginator watches the list's scrolling and calls loadMore(), which
 * reuses loadConversation(). Each answer is added to ShareData and the adapter gets that store's
 * fresh cursor, so pages build up in the store rather than in the adapter.
 */
package com.solletra.messenger.core;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solletra.core.RetrofitCallback;
import com.solletra.core.ServiceBuilder;
import com.solletra.core.SimplePaginator;
import com.solletra.core.UserFragment;
import com.solletra.core.UserInfo;
import com.solletra.core.database.ShareData;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class CreateMessageFragment extends UserFragment implements SimplePaginator.PaginatorListener, UsersAdapter.OnClickListener {

    @BindView(R.id.list)
    RecyclerView list;
    @BindView(R.id.empty_view)
    ViewGroup emptyView;
    private SimplePaginator paginator = new SimplePaginator(200);
    private UsersAdapter usersAdater;
    private ShareData shareData;
    private MessageService messageService;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_create_message, container, false);
        ButterKnife.bind(this, view);

        messageService = ServiceBuilder.build(MessageService.class);

        shareData = new ShareData(getContext());

        // Starts from whatever ShareData already holds, so earlier results show before the first
        // request returns.
        usersAdater = new UsersAdapter(getActivity(), shareData.getList());
        usersAdater.setListener(this);
        list.setAdapter(usersAdater);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        list.setLayoutManager(manager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(list.getContext(),
                manager.getOrientation());
        dividerItemDecoration.setDrawable(getActivity().getResources().getDrawable(R.drawable.create_message_divider));
        list.addItemDecoration(dividerItemDecoration);

        paginator.setListener(this);
        paginator.setManager(manager);

        list.addOnScrollListener(paginator);

        loadConversation();


        return view;
    }

    private void loadConversation() {
        // Skips a request while the paginator reports one in progress; both success and failure
        // call unwatch() on it.
        if (!paginator.inProcess()) {
            Call<ResponseBody> feeds = messageService.listUsers(getToken(), paginator.getLimit(), paginator.getOffset());
            feeds.enqueue(new RetrofitCallback<UserInfo[]>(UserInfo[].class) {
                @Override
                protected void onFailure(String error) {
                    paginator.unwatch();
                }

                @Override
                public void onSuccess(UserInfo[] result) {
                    manage(result);
                }
            });
        }
    }

    private void manage(UserInfo[] result) {
        // The empty view shows only when a page at offset 0 returns no users; an empty later page
        // keeps the list visible.
        if (result.length == 0 && paginator.getOffset() == 0) {
            updateEmpty(true);
        } else {
            updateEmpty(false);
        }
        // Appends the page to the store and swaps in its new cursor, so the adapter always shows
        // every row stored so far.
        shareData.add(result);
        usersAdater.swapCursor(shareData.getList());
        paginator.unwatch();
    }

    private void updateEmpty(boolean isEmpty) {
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        list.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    @Override
    public void loadMore() {
        loadConversation();
    }

    @Override
    public void onClick(UserInfo userInfo) {
        Intent intent = new Intent();
        intent.putExtra("idUser", userInfo.getIdUser());
        intent.putExtra("avatar", userInfo.getAvatar());
        intent.putExtra("username", userInfo.getUsername());
        // Result code 2 with idUser, avatar and username extras hands the chosen user back to the
        // calling activity before finish() closes the screen.
        getActivity().setResult(2, intent);
        finish();
    }

}
