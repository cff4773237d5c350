/*
 * Retrofit endpoints for rooms, messages, user lists and sharing; each returns a raw ResponseBody
 * call that callers parse, as RetrofitCallback does with a target class. The user token goes under
 * "hash" for room endpoints and "red" for the user and sharing endpoints.
 */
package com.solletra.messenger.core;

import com.solletra.messenger.core.model.ChatMessage;
import com.solletra.messenger.core.model.Conversation;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface MessageService {

    /**
     * Pages a room's messages with "pg" as page and "lm" as limit.
     */
    @GET("room/{idRoom}")
    Call<ResponseBody> loadChat(@Path("idRoom") String idRoom, @Query("hash") String hash, @Query("pg") int page, @Query("lm") int limit);

    @POST("room/publish")
    Call<ResponseBody> send(@Body ChatMessage message);

    @POST("room/add")
    Call<ResponseBody> startConversation(@Body Conversation conversation);

    @GET("body/my/follow/3/search")
    Call<ResponseBody> searchUsers(@Query("red") String hash, @Query("name") String search, @Query("lm") int pageSize, @Query("off") int offset);

    /**
     * Offset paging: "lm" is the page size, "off" the number of users already loaded.
     */
    @GET("body/my/follow/inter/list")
    Call<ResponseBody> listUsers(@Query("red") String hash, @Query("lm") int pageSize, @Query("off") int offset);

    @GET("room/list")
    Call<ResponseBody> listConversations(@Query("hash") String hash, @Query("idinbx") String idInbox);

    @GET("room/info/{idRoom}")
    Call<ResponseBody> info(@Path("idRoom") String idRoom, @Query("hash") String hash);

    /**
     * Form-encoded, unlike the JSON-body posts above.
     */
    @FormUrlEncoded
    @POST("body/content/sharing")
    Call<ResponseBody> directShare(@Field("red") String token, @Field("users") String users, @Field("idm") long idMedia);
}
