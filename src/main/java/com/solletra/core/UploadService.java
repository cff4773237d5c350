/*
 * Retrofit interface for multipart uploads that return raw bodies, the form RetrofitCallback
 * consumes. Wall and avatar uploads send the hash, plus the channel id for channel avatars, as
 * multipart parts. Chat image and video uploads send the hash and room id as URL query parameters
 * instead.
 */
package com.solletra.core;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface UploadService {

    @Multipart
    @POST("/personal/wall")
    Call<ResponseBody> upload(@Part MultipartBody.Part image, @Part("hash") RequestBody hash);

    @Multipart
    @POST("/channel/ava")
    Call<ResponseBody> uploadAvatar(@Part MultipartBody.Part image, @Part("hash") RequestBody hash, @Part("ch") RequestBody idCh);

    @Multipart
    @POST("/personal/ava")
    Call<ResponseBody> uploadProfileAvatar(@Part MultipartBody.Part image, @Part("hash") RequestBody hash);

    /**
     * Without a leading slash Retrofit resolves this path relative to the base URL's path, while
     * the slash-prefixed paths above resolve from the host root.
     */
    @Multipart
    @POST("inbox/image/up")
    Call<ResponseBody> uploadPictureToChat(@Part MultipartBody.Part file, @Query("hash") String hash, @Query("id_room") String idRoom);

    @Multipart
    @POST("inbox/video/up")
    Call<ResponseBody> uploadVideoToChat(@Part MultipartBody.Part file, @Query("hash") String hash, @Query("id_room") String idRoom);
}
