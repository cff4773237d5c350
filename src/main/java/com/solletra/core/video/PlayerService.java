/*
 * Declares Retrofit calls for a video's full info by id and hash, a paged related list returned as
 * a raw body, and a video's status. Paths start with "/", so they resolve from the host root and
 * drop any path in the base URL.
 */
package com.solletra.core.video;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface PlayerService {

    @GET("/web/api/contents/media/{idMedia}/full/{hash}/info")
    Observable<VideoInfo> get(
            @Path("idMedia") String idMedia,
            @Path("hash") String hash
    );

    @GET("/web/api/contents/media/related/list")
    Call<ResponseBody> list(
            @Query("idm") long idmedia,
            @Query("off") int offset
    );

    @GET("/web/api/contents/video/state/{id}")
    Observable<VideoStatus> checkStatus(
            @Path("id") long idMedia
    );
}
