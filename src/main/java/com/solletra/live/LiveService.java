/*
 * Declares the Retrofit endpoints for live streams: stopping a live or a debate, sending a media
 * rotation, publishing a live or an event, starting a debate, and listing the user's events. Each
 * method returns a Call of raw ResponseBody, so callers must execute or enqueue it and parse the
 * body themselves. publish and publishEvent send every HashMap entry as a form field, and Retrofit
 * rejects null keys or values in a FieldMap.
 */
package com.solletra.live;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface LiveService {

    /**
     * Stops live after broadcasting
     */
    @GET("uplive/live/stop")
    Call<ResponseBody> stopStream(@Query("red") String uid, @Query("idl") long idl);

    /**
     * Takes the same red and idl query values as stopStream.
     */
    @GET("uplive/live/debate/stop")
    Call<ResponseBody> stopDebate(@Query("red") String uid, @Query("idl") long idl);

    /* Sends the rotation position of a media */
    @GET("uplive/media/rotation/{idMedia}")
    Call<ResponseBody> sendRotation(@Path("idMedia") String idMedia,
                                    @Query("position") int position,
                                    @Query("hash") String hash);

    /**
     * Send live details to start broadcast
     */
    @FormUrlEncoded
    @POST("uplive/live/publish")
    Call<ResponseBody> publish(
            @FieldMap HashMap<String, String> data);

    /**
     * Publish specified live as event
     */
    @FormUrlEncoded
    @POST("uplive/event/publish")
    Call<ResponseBody> publishEvent(
            @FieldMap HashMap<String, String> data);

    @FormUrlEncoded
    @POST("uplive/live/debate/init")
    Call<ResponseBody> initDebate(
            @Field("idLive") long idLive,
            @Field("idHash") String idHash);

    /**
     * The hash goes into the path, while lastModified and offset are sent as the lm and off query
     * parameters.
     */
    @GET("body/event/list/mine/{hash}")
    Call<ResponseBody> listEvents(@Path("hash") String hash,
                                      @Query("lm") int lastModified,
                                      @Query("off") int offset);

}
