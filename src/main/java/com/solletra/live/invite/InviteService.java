/*
 * Retrofit declarations for two form-encoded POST calls, one sending a debate invite and one
 * cancelling it. Both send the user id and hash, and the invite also sends a position and a live
 * id. Each returns a raw response body.
 */
package com.solletra.live.invite;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface InviteService {

    @FormUrlEncoded
    @POST("body/debate/invite")
    Call<ResponseBody> invite(
            @Field("idu") String idUser,
            @Field("hash") String hash,
            @Field("position") String position,
            @Field("idLive") String idLive
    );

    @FormUrlEncoded
    @POST("body/debate/cancel/invite")
    Call<ResponseBody> cancel(
            @Field("idu") String idUser,
            @Field("hash") String hash
    );

}
