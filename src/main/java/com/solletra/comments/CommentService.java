/*
 * Declares the Retrofit calls behind comments and ratings: form POSTs publish a comment or a rate
 * action, and GETs page through comments or rates by off and lm. Every call returns the raw
 * response body for the caller to parse.
 */
package com.solletra.comments;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface CommentService {
  @FormUrlEncoded
  @POST("up/comment/publish")
  Call<ResponseBody> publish(
      @Field("idMedia") long idMedia,
      @Field("idHash") String idHash,
      @Field("text") String text,
      @Field("playerDuration") long playerDuration
  );

  @GET("contents/media/{idMedia}/comments")
  Call<ResponseBody> list(
      @Path("idMedia") long idMedia,
      @Query("off") int offset,
      @Query("lm") int lm
  );

  /**
   * CommentManager uses this overload, passing 5 for lm and its seek time as duration.
   */
  @GET("contents/media/{idMedia}/comments")
  Call<ResponseBody> list(
      @Path("idMedia") long idMedia,
      @Query("off") int offset,
      @Query("lm") int lm,
      @Query("duration") int seekTime
  );

  @GET("contents/media/rates")
  Call<ResponseBody> getHearts(
      @Query("idm") long idm,
      @Query("off") long offset,
      @Query("lm") long lm
  );

  @FormUrlEncoded
  @POST("up/media/rate/action")
  Call<ResponseBody> rate(
      @Field("id_media") long idMedia,
      @Field("idHash") String idHash,
      @Field("duration") long duration,
      @Field("type") int type,
      @Field("color") int color
  );
}
