/*
 * Retrofit declarations for the video endpoints. publish, edit and schedule post form fields from
 * a map the caller builds. delete posts the content id and hash as idm and idHash, and clips
 * fetches the clip list as a raw body.
 */
package com.solletra.profile.upload;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface VideoService {
    @FormUrlEncoded
    @POST("up/video/publish")
    Call<com.solletra.core.Error> publish(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("body/media/edit")
    Call<ResponseBody> edit(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("body/content/remove")
    Call<ResponseBody> delete(@Field("idm") long id, @Field("idHash") String hash);

    @FormUrlEncoded
    @POST("uplive/live/schedule")
    Call<com.solletra.core.Error> schedule(@FieldMap HashMap<String, String> params);

    @GET("contents/content/event/clip/list")
    Call<ResponseBody> clips();
}
