/*
 * Retrofit endpoints for uploading recorded voice audio as multipart requests, each carrying the
 * file part and the user hash.
 */
package com.solletra.core.audio;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface AudioService {

    /**
     * Uploads a voice message to the chat room given by id_room.
     */
    @Multipart
    @POST("inbox/voice/up")
    Call<ResponseBody> uploadChat(
            @Part MultipartBody.Part file,
            @Part("hash") RequestBody idHash,
            @Part("id_room") RequestBody idRoom
    );

    /**
     * Uploads voice audio linked to a media id, with its duration.
     */
    @Multipart
    @POST("voice/up")
    Call<ResponseBody> upload(
            @Part MultipartBody.Part file,
            @Part("hash") RequestBody idHash,
            @Part("idm") RequestBody idm,
            @Part("pduration") RequestBody duration
    );

}
