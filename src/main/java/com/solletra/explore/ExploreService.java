/*
 * Retrofit endpoints for the explore data: featured media for the slider and the list of videos,
 * each emitting one VideoItem array.
 */
package com.solletra.explore;

import com.solletra.core.VideoItem;

import io.reactivex.Observable;

import retrofit2.http.GET;

public interface ExploreService {

    @GET("contents/media/featured")
    Observable<VideoItem[]> featured();


    @GET("contents/map/stat/list")
    Observable<VideoItem[]> list();

}
