/*
 * A dialog for picking someone to invite to a live session. The list is filled from two sources. A
 * CursorLoader reads the local ShareData list, and paged MessageService requests list users, or
 * search them when a query is set. A SimplePaginator follows scrolling, asks for more through
 * loadMore, and holds the limit, offset and in-flight call that loadUsers uses. Tapping a row
 * sends the invite through InviteService, tells the InviteListener and closes the dialog, so
 * setIdLive and setListener are expected before a row is tapped.
 */
package com.solletra.live.invite;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solletra.core.RetrofitCallback;
import com.solletra.core.ServiceBuilder;
import com.solletra.core.SimplePaginator;
import com.solletra.core.UserData;
import com.solletra.core.UserInfo;
import com.solletra.core.database.ShareData;
import com.solletra.messenger.core.MessageService;

import okhttp3.ResponseBody;

import retrofit2.Call;

import timber.log.Timber;

public class LiveInviteDialog extends DialogFragment implements LoaderManager.LoaderCallbacks<Cursor>, SimplePaginator.PaginatorListener, UserItemViewHolder.UserItemViewHolderClickListener{

    @BindView(R.id.invite_list)     RecyclerView list;
    @BindView(R.id.invite_search)   SearchView search;

    private final static String TAG = LiveInviteDialog.class.getSimpleName();

    private InviteUserAdapter userAdapter;
    /**
     * Shared by scrolling, searching and loadUsers. It supplies the limit and offset of each page
     * and reports whether a call is in flight.
     */
    private SimplePaginator paginator = new SimplePaginator(50);
    private MessageService peopleService;
    /**
     * An empty query means list all users. Any other text makes loadUsers use the search call.
     */
    private String query = "";
    /**
     * Read in onCreateView. It is sent with every list, search and invite request.
     */
    private String hash;
    private String idLive;

    private InviteListener listener;

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The loader's URI and query arguments are all null. loadInBackground is overridden to
        // read the list straight from ShareData.
        return new CursorLoader(getContext(), null, null, null, null, null) {
            public Cursor loadInBackground() {
                ShareData db = new ShareData(getContext());
                return db.getList();
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // An empty cursor adds nothing. Otherwise each row is converted in order into the slot of
        // its cursor position, then all rows are appended in one call. A 3-row cursor fills
        // users[0], users[1] and users[2]. These rows join whatever the network pages have already
        // added.
        if (data.getCount() != 0) {
            data.moveToFirst();

            UserInfo[] users = new UserInfo[data.getCount()];
            do {
                users[data.getPosition()] = ShareData.fromCursor(data);
            } while (data.moveToNext());

            userAdapter.addAll(users);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void loadMore() {
        // Called by the paginator. loadUsers ignores it while a page is still loading.
        loadUsers();
    }

    @Override
    public void onItemClick(UserInfo userInfo) {
        // A new service is built for each tap. The request is not awaited: a failure is only
        // logged, and the listener is told and the dialog dismissed right away, whatever the
        // response turns out to be.
        InviteService service = ServiceBuilder.build(InviteService.class);
        Call<ResponseBody> invite = service.invite(String.valueOf(userInfo.getIdUser()), hash, "pop", idLive);
        invite.enqueue(new RetrofitCallback<InviteResponse>(InviteResponse.class) {
            @Override
            protected void onFailure(String error) {
                Timber.e(error);
            }

            @Override
            public void onSuccess(InviteResponse result) {
                Timber.d(TAG, "success");
            }
        });

        listener.onInviteUser(userInfo);

        dismiss();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_live_invite, container);
        ButterKnife.bind(this, view);
        // The adapter gets this dialog so that row taps come back to onItemClick.
        userAdapter = new InviteUserAdapter(getActivity(), this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        list.addItemDecoration(new DividerItemDecoration(getActivity(), layoutManager.getOrientation()));
        list.setLayoutManager(layoutManager);
        list.setAdapter(userAdapter);
        // The paginator reads scroll positions from the same layout manager the list uses.
        paginator.setManager(layoutManager);
        paginator.setListener(this);
        list.addOnScrollListener(paginator);
        // The hash is read before the loader starts and before the first loadUsers, so the first
        // page request carries it.
        hash = new UserData(getContext()).getHash();
        getLoaderManager().initLoader(0, null, this);
        // peopleService must exist before loadUsers on the next line builds a call from it.
        peopleService = ServiceBuilder.build(MessageService.class);
        loadUsers();

        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Submitting and every text change both restart the search, so each keystroke requests
            // a fresh first page. Submitting also hides the soft keyboard.
            public boolean onQueryTextSubmit(String query) {
                performSearch(query);
                InputMethodManager imm = (InputMethodManager) LiveInviteDialog.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
                return true;
            }

            public boolean onQueryTextChange(String newText) {
                performSearch(newText);
                return true;
            }
        });
        return view;
    }

    /**
     * The paginator is reset and the adapter cleared before the first page of the new query is
     * requested. This keeps rows and offsets from the old query out of the new results.
     */
    private void performSearch(String query) {
        this.query = query;
        paginator.refresh();
        userAdapter.removeAll();
        loadUsers();
    }

    /**
     * Does nothing while a call is in flight. An empty query picks listUsers and any other query
     * picks searchUsers, both with the paginator's limit and offset. The call is handed to the
     * paginator before it is enqueued, and unwatch runs on success and failure alike. On success
     * the rows are appended and the offset advanced by result.length; a page of 50 users passes
     * 50.
     */
    private void loadUsers() {
        if (!paginator.inProcess()) {
            Call<ResponseBody> call;
            if (query.equals("")) {
                call = peopleService.listUsers(hash, paginator.getLimit(), paginator.getOffset());
            } else {
                call = peopleService.searchUsers(hash, query, paginator.getLimit(), paginator.getOffset());
            }
            paginator.watch(call);
            call.enqueue(new RetrofitCallback<UserInfo[]>(UserInfo[].class) {
                @Override
                protected void onFailure(String error) {
                    paginator.unwatch();
                }

                @Override
                public void onSuccess(UserInfo[] result) {
                    userAdapter.addAll(result);
                    paginator.updateOffset(result.length);
                    paginator.unwatch();
                }
            });
        }
    }

    public void setIdLive(String idLive) {
        this.idLive = idLive;
    }

    public void setListener(InviteListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the dialog's host to learn which user was invited. It is called once per tap,
     * just before dismiss.
     */
    public interface InviteListener {
        void onInviteUser(UserInfo userInfo);
    }
}
