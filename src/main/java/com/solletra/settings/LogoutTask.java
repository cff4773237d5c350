/*
 * Ends the session on the server and wipes local user data off the main thread. onPreExecute, on
 * the main thread, opens the push preferences and UserData; doInBackground builds a form request
 * with the user hash and push registration id, resets the anonymous-help flag, and posts the
 * logout. It then clears UserData and the chat, inbox and share stores without waiting for the
 * server's reply.
 */
package com.solletra.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.solletra.core.RetrofitCallback;
import com.solletra.core.ServiceBuilder;
import com.solletra.core.UserData;
import com.solletra.core.database.ShareData;
import com.solletra.messenger.core.chat.ChatData;
import com.solletra.messenger.core.inbox.InboxData;
import com.solletra.sync.GoogleIdService;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import timber.log.Timber;

public class LogoutTask extends AsyncTask<Void, Void, Void> {
    private final Context context;
    private SharedPreferences prefs;
    private UserData data;

    LogoutTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The push registration id is read from preferences named after GoogleIdService; a missing
        // id is sent as an empty string.
        prefs = context.getSharedPreferences(GoogleIdService.class.getSimpleName(), Context.MODE_PRIVATE);
        data = new UserData(context);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        String registrationId = prefs.getString("registration_id", "");
        HashMap<String, String> requestParams = new HashMap<>();
        String hash = data.getHash();
        requestParams.put("red", hash);
        Timber.e("%s ", registrationId);
        requestParams.put("did", registrationId);

        SharedPreferences prefAnonymous = context.getSharedPreferences("SHOW_ANONYMOUS_HELP" , Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefAnonymous.edit();
        // The "show" flag is reset to true so the anonymous help is shown again.
        edit.putBoolean("show",true);
        edit.apply();

        LogoutService logoutService = ServiceBuilder.build(LogoutService.class);

        // enqueue returns at once and the call completes on Retrofit's own thread, so the local
        // wipe below runs whatever the server answers.
        logoutService
                .logout(requestParams)
                .enqueue(new RetrofitCallback<com.solletra.core.Error>(com.solletra.core.Error.class) {
                    @Override
                    protected void onFailure(String error) {
                        Timber.e(error);
                    }

                    @Override
                    public void onSuccess(com.solletra.core.Error result) {
                        Timber.i(result.isOk() + "");
                    }
                });


        // The hash and registration id were already copied into requestParams, so clearing user
        // data here does not alter the pending request.
        data.logout();
        ChatData chatData = new ChatData(context);
        chatData.logout();
        InboxData chatListData = new InboxData(context);
        chatListData.logout();
        ShareData shareData = new ShareData(context);
        shareData.logout();
        return null;
    }

    /**
     * Form-encoded POST: each map entry becomes one form field.
     */
    interface LogoutService {
        @FormUrlEncoded
        @POST("body/logout")
        Call<ResponseBody> logout(@FieldMap HashMap<String, String> params);
    }
}
