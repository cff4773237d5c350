/*
 * Lists the users the signed-in user has blocked. On view creation it binds its views through
 * ButterKnife, attaches a SettingsUserAdapter to a vertical list, and sends one request carrying
 * the user hash; a successful reply fills the adapter and, when empty, reveals the empty view. It
 * supplies no view model, since onCreateViewModel returns null.
 */
package com.solletra.settings;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solletra.R;
import com.solletra.core.BaseFragment;
import com.solletra.core.RetrofitCallback;
import com.solletra.core.ServiceBuilder;
import com.solletra.core.UserData;
import com.solletra.core.UserInfo;
import com.solletra.core.ViewModel;
import com.solletra.live.BlockedUsersService;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class BlockedListFragment extends BaseFragment {
    private SettingsUserAdapter adapter;
    @BindView(R.id.users_recycler)
    RecyclerView list;
    @BindView(R.id.empty_view)
    ViewGroup emptyView;
    private BlockedUsersService service;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.blocked_fragment, container, false);
        // Must run before list and emptyView are used below; the generated
        // BlockedListFragment_ViewBinding assigns them.
        ButterKnife.bind(this, rootView);

        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new SettingsUserAdapter(this);
        list.setAdapter(adapter);
        service = ServiceBuilder.build(BlockedUsersService.class);
        // The request is sent once per view creation, so a recreated view loads again into its new
        // adapter.
        enqueue();
        return rootView;
    }

    private void enqueue() {
        UserData userData = new UserData(getContext());
        HashMap<String, String> requestParams = new HashMap<>();
        // The user hash is sent in the "red" field.
        requestParams.put("red", userData.getHash());
        Call<ResponseBody> blockedUserListCallback = service.list(requestParams);
        // On failure the list stays empty and the error is reported.
        blockedUserListCallback.enqueue(new RetrofitCallback<UserInfo[]>(UserInfo[].class) {
            @Override
            protected void onFailure(String error) {
                // The reply can arrive after the fragment is detached, when getContext returns
                // null; then no toast is shown.
                if (getContext() != null) {
                    Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(UserInfo[] result) {
                process(result);
            }
        });
    }

    private void process(UserInfo[] result) {
        // emptyView is only ever made visible here; this class never hides it again.
        adapter.addAll(result);
        if (result.length == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected ViewModel onCreateViewModel(ViewModel.State savedViewModelState) {
        return null;
    }
}
