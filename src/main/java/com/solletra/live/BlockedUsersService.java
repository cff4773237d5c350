/*
 * Retrofit API for a user's block list: block a user id, list blocked users, or release a block.
 * Each call posts params as form fields.
 */
package com.solletra.live;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface BlockedUsersService {

    /**
     * Only block parses the reply into SimpleCallback; list and unblock return the raw body.
     */
    @FormUrlEncoded
    @POST("/web/api/body/user/block/{idUser}")
    Call<SimpleCallback> block(
            @Path("idUser") long idUser,
            @FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("/web/api/body/user/block/list")
    Call<ResponseBody> list(
            @FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("/web/api/body/user/release/{idUser}")
    Call<ResponseBody> unblock(
            @Path("idUser") long idUser,
            @FieldMap HashMap<String, String> params);
}
