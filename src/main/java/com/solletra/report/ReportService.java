/*
 * Retrofit interface that POSTs a form-encoded media report carrying the hash, media id and reason
 * code.
 */
package com.solletra.report;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ReportService {

  @FormUrlEncoded
  @POST("body/media/flag/action")
  Call<ResponseBody> report(@Field("idHash") String hash, @Field("id_media") long idMedia, @Field("idFlag") int reason);
}
