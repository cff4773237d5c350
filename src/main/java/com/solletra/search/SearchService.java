/*
 * Declares Retrofit endpoints for search results and suggestions, each paged with lm (limit) and
 * off (offset). All but one return RxJava Observables of parsed item arrays.
 */
package com.solletra.search;

import com.solletra.core.TagItem;
import com.solletra.core.UserInfo;
import com.solletra.core.VideoItem;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface SearchService {
    /**
     * This and searchTag hit the same path; the type value selects what is returned, and the
     * declared array type decides whether the body is parsed as videos or tags.
     */
    @GET("contents/search2/list")
    Observable<VideoItem[]> search(@Query("frm") String frm,
                                   @Query("type") int type,
                                   @Query("lm") int limit,
                                   @Query("off") int offset);

    /**
     * The user search sends no type parameter and uses its own path.
     */
    @GET("body/search/users")
    Observable<UserInfo[]> searchUsers(@Query("frm") String frm,
                                       @Query("lm") int limit,
                                       @Query("off") int offset);

    @GET("contents/search2/list")
    Observable<TagItem[]> searchTag(@Query("frm") String frm,
                                    @Query("type") int type,
                                    @Query("lm") int limit,
                                    @Query("off") int offset);


    /**
     * The three suggestion lists take a red or hash parameter in place of the search text.
     */
    @GET("contents/media/trending")
    Observable<VideoItem[]> suggestedVideo(@Query("red") String red,
                                           @Query("lm") int limit,
                                           @Query("off") int offset);

    @GET("contents/media/tags")
    Observable<TagItem[]> suggestedTags(@Query("hash") String hash,
                                        @Query("lm") int limit,
                                        @Query("off") int offset);

    @GET("contents/media/users")
    Observable<UserInfo[]> suggestedUsers(@Query("hash") String hash,
                                          @Query("lm") int limit,
                                          @Query("off") int offset);

    /**
     * Returns a raw body in a Call rather than an Observable, so the caller must run the call and
     * parse the response itself.
     */
    @GET("contents/ch/stat/popular/list")
    Call<ResponseBody> suggestedChannels(@Query("red") String red,
                                         @Query("lm") int limit,
                                         @Query("off") int offset);
}
