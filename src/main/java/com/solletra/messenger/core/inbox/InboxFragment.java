/*
 * Shows the user's conversation list and refreshes it from the local store and the server whenever
 * the fragment becomes visible. InboxData supplies the cursors for the adapter and takes in server
 * results. Each refresh hands the adapter a fresh cursor and redraws. onCreateView,
 * setUserVisibleHint and onResume all trigger the refresh, each gated on visibleToUser, and a
 * local "NEW_MESSAGE" broadcast re-queries the store. Starting a conversation goes through
 * CreateMessageActivity with request code 10, and result code 2 opens the chosen chat through the
 * adapter.
 */
package com.solletra.messenger.core.inbox;

import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solletra.core.RetrofitCallback;
import com.solletra.core.RxBroadcastReceiver;
import com.solletra.core.ServiceBuilder;
import com.solletra.core.UserFragment;
import com.solletra.messenger.core.CreateMessageActivity;
import com.solletra.messenger.core.MessageService;
import com.solletra.messenger.core.R;
import com.solletra.messenger.core.model.ChatListItem;

import io.reactivex.functions.Consumer;

public class InboxFragment extends UserFragment {

    @BindView(R.id.title)
    TextView titleView;

    @BindView(R.id.messages)
    RecyclerView messages;

    private InboxData inboxData;

    private InboxAdapter adapter;
    private MessageService messageService;

    /**
     * Remembers the visibility hint, which can arrive before the view exists, so that onCreateView
     * and onResume can catch up on it later.
     */
    private boolean visibleToUser;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View root = inflater.inflate(R.layout.fragment_message_list, container, false);

        ButterKnife.bind(this, root);

        titleView.setText(getString(R.string.message_list_title));

        // Detaches the cursor from an adapter left over from an earlier view before a new
        // InboxData and adapter replace both.
        if (adapter != null) {
            adapter.changeCursor(null);
        }
        inboxData = new InboxData(getContext());
        adapter = new InboxAdapter(getContext(), inboxData.getList());

        messageService = ServiceBuilder.buildMessenger(MessageService.class);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        messages.setLayoutManager(manager);
        messages.setAdapter(adapter);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(messages.getContext(), manager.getOrientation());
        dividerItemDecoration.setDrawable(getActivity().getResources().getDrawable(R.drawable.inbox_divider));
        messages.addItemDecoration(dividerItemDecoration);

        // If the fragment was already marked visible before its view was built, the load happens
        // here instead.
        if (visibleToUser) {
            updateList();
            loadRecentMessages();
        }

        // bindToLifecycle ends the subscription at the lifecycle event matching the one current
        // now, so the receiver does not outlive this view.
        RxBroadcastReceiver.create(getContext(), new IntentFilter("NEW_MESSAGE"))
                .compose(provider.<Intent>bindToLifecycle())
                .subscribe(new Consumer<Intent>() {
                    @Override public void accept(Intent intent) throws Exception {
                        onNewMessage(intent.getExtras());
                    }
                });

        return root;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = isVisibleToUser;

        // isCreated keeps a hint that arrives before onCreateView from touching an adapter or
        // service that do not exist yet.
        if (visibleToUser && isCreated()) {
            updateList();
            loadRecentMessages();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Lets go of the cursor when the view is torn down.
        if (adapter != null) {
            adapter.changeCursor(null);
        }
    }

    /**
     * The extras are not used: any new message just re-queries the whole list. swapCursor returns
     * the previous cursor to the caller, so it is closed here.
     */
    private void onNewMessage(Bundle extras) {
        Cursor cursor = adapter.swapCursor(inboxData.getList());
        cursor.close();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (visibleToUser) {
            updateList();
            loadRecentMessages();
        }
    }

    /**
     * Does nothing until onCreateView has built the adapter.
     */
    private void updateList() {
        if (adapter != null) {
            adapter.changeCursor(inboxData.getList());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 10 matches the request made in startConversation. Only result code 2 opens a chat,
        // using the extras the other activity returned.
        if (requestCode == 10 && resultCode == 2) {
            adapter.openConversation(data.getExtras());
        }
    }

    /**
     * Server results are merged into InboxData before the re-query, so the new cursor includes
     * them. A failure is ignored and the list stays as the local store has it.
     */
    private void loadRecentMessages() {
        messageService.listConversations(getToken(), getIdInbox()).enqueue(new RetrofitCallback<ChatListItem[]>(ChatListItem[].class) {
            @Override
            public void onSuccess(ChatListItem[] result) {
                inboxData.add(result);

                adapter.changeCursor(inboxData.getList());
                adapter.notifyDataSetChanged();
            }

            @Override
            protected void onFailure(String message) {
            }
        });
    }

    @OnClick(R.id.start_conversation)
    public void startConversation() {
        // Request code 10 is the one onActivityResult checks for.
        startActivityForResult(new Intent(getActivity(), CreateMessageActivity.class), 10);
    }
}
