/*
 * Retrofit endpoints for multipart voice uploads. One posts a recording with the user hash, a
 * media id and a "pduration" value. The other posts it with the hash and a chat room id.
 */
package com.solletra.messenger.core.voice;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface AudioService {
    @Multipart
    @POST("voice/up")
    Call<ResponseBody> upload(@Part MultipartBody.Part body, @Part("hash") RequestBody description,
                              @Part("idm") RequestBody idMedia, @Part("pduration") RequestBody pduration);

    @Multipart
    @POST("inbox/voice/up")
    Call<ResponseBody> uploadChat(@Part MultipartBody.Part body, @Part("hash") RequestBody description,
                                  @Part("id_room") RequestBody id_room);
}
