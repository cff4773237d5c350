/*
 * Fills a RecyclerView from a single asynchronous request made each time the view is created.
 * onCreateView binds the views, attaches SettingsUserAdapter and builds the service before enqueue
 * runs, because enqueue and its callback use all three. process then appends the returned users to
 * the adapter.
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

import com.solletra.core.BaseFragment;
import com.solletra.core.RetrofitCallback;
import com.solletra.core.ServiceBuilder;
import com.solletra.core.UserData;
import com.solletra.core.UserInfo;
import com.solletra.core.ViewModel;
import com.solletra.live.VoiceMessagePolicyService;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * Lists the users returned by VoiceMessagePolicyService.list (those allowed to send voice
 * comments) and shows emptyView when that result is empty.
 */
public class VoiceListFragment extends BaseFragment {

    @BindView(2131886332)
    RecyclerView list;
    @BindView(R.id.empty_view)
    ViewGroup emptyView;

    private VoiceMessagePolicyService service;
    private SettingsUserAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ButterKnife.bind must run before list is touched, because it is what fills list and
        // emptyView.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(2130968816, container, false);
        ButterKnife.bind(this, view);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new SettingsUserAdapter(this);
        list.setAdapter(adapter);
        service = ServiceBuilder.build(VoiceMessagePolicyService.class);
        enqueue();
        return view;
    }

    @Override
    protected ViewModel onCreateViewModel(ViewModel.State savedViewModelState) {
        // No view model is created for this screen.
        return null;
    }

    private void enqueue() {
        // The request carries one parameter, red, set to the stored user hash.
        UserData userData = new UserData(getContext());
        HashMap<String,String> requestParams = new HashMap<>();
        requestParams.put("red", userData.getHash());
        Call<ResponseBody> voiceUserListCall = service.list(requestParams);
        voiceUserListCall.enqueue(new RetrofitCallback<UserInfo[]>(UserInfo[].class) {
            // On failure the list stays as it is and the error is reported.
            @Override
            protected void onFailure(String error) {
                // The response can arrive after the fragment is detached, when getContext returns
                // null, so the toast is skipped in that case.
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

    private void process(UserInfo[] userInfos) {
        // Results are appended rather than replacing earlier rows. With an empty array nothing is
        // added and emptyView is made visible. This method only shows emptyView and does not hide
        // it again.
        adapter.addAll(userInfos);
        if (userInfos.length == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }
}
