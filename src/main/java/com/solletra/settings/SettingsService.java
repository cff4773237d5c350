/*
 * Retrofit interface for the settings endpoints; each method returns an unexecuted Call whose raw
 * ResponseBody the callers parse in a RetrofitCallback. The POST methods send their HashMap as
 * form-encoded fields, so callers choose every field name and value, while the two GET methods
 * send their arguments as query parameters.
 */
package com.solletra.settings;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface SettingsService {
    @FormUrlEncoded
    @POST("body/profile/newpass")
    Call<ResponseBody> changePassword(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("body/personal/moon/sed")
    Call<ResponseBody> updateUserInfo(@FieldMap HashMap<String,String> params);

    /**
     * The arguments become query parameters: userInfo(5, h) requests body/profile/info?uid=5&red=h
     * relative to the base address the service was built with.
     */
    @GET("body/profile/info")
    Call<ResponseBody> userInfo(@Query("uid") long uid, @Query("red") String hash);

    @FormUrlEncoded
    @POST("body/user/lang/save")
    Call<ResponseBody> updateLanguage(@FieldMap HashMap<String,String> params);

    @FormUrlEncoded
    @POST("body/user/notice/save")
    Call<ResponseBody> updateNotifications(@FieldMap HashMap<String,String> params);

    @GET("body/user/notice/list")
    Call<ResponseBody> retrieveNotifications(@Query("red") String hash, @Query("type") String params);
}
