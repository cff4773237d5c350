/*
 * Declares the Retrofit HTTP calls for tag screens. One GET fetches a page of a tag's videos by
 * limit and offset, and two form POSTs follow or unfollow tags. Each call returns an RxJava
 * Observable that emits the parsed response.
 */
package com.solletra.tag;

import com.solletra.core.Error;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

interface TagService {

    /**
     * The offset is the number of items already loaded, as TagViewModel.add keeps it.
     */
    @GET("/web/api/contents/mtag/list")
    Observable<HashTagInfo> list(
            @Query("red") String str,
            @Query("tg") String tag,
            @Query("lm") int limit,
            @Query("off") int offset);

    @POST("/web/api/body/media/tag/follow")
    @FormUrlEncoded
    Observable<Error> follow(
            @Field("idHash") String id,
            @Field("tags") String tags);

    @POST("/web/api/body/media/tag/unfollow")
    @FormUrlEncoded
    Observable<Error> unfollow(
            @Field("idHash") String id,
            @Field("tags") String tags);


}
