/*
 * Retrofit declaration of the profile endpoints: follower and following lists and searches, video
 * lists for the own and other users, follow and unfollow, channel lists and profile info. Paged
 * calls take lm as the limit and off as the offset. Most calls return RxJava Observables; the
 * channel and info calls return raw bodies as Retrofit Calls, which the caller parses.
 */
package com.solletra.profile;

import com.solletra.core.UserInfo;
import com.solletra.core.VideoItem;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ProfileService {

    @GET("body/follow/1/list")
    Observable<UserInfo[]>followers(@Query("hash") String hash,@Query("uid") long idUser,@Query("lm") int limit,@Query("off") int offset);

    @GET("body/follow/2/list")
    Observable<UserInfo[]> following(@Query("hash") String hash,@Query("uid") long idUser,@Query("lm") int limit,@Query("off") int offset);

	@GET("body/content/list/{userId}")
	Observable<VideoItem[]> listOther(@Path("userId") long userId, @Query("lm")int limit, @Query("off")int offset);

    /**
     * The own video list is addressed by the session hash in the path, whereas listOther uses a
     * user id.
     */
    @GET("body/content/list/mine/{hash}")
    Observable<VideoItem[]> list(@Path("hash") String hash, @Query("lm")int limit, @Query("off")int offset);

    /**
     * idHash identifies the caller's session and dest the target user. The reply carries the
     * friend flag.
     */
    @FormUrlEncoded
    @POST("body/media/subs/action")
    Observable<FollowResponse>follow(@Field("idHash")String idHash,@Field("dest")long destIdUser);

    @FormUrlEncoded
    @POST("body/media/subs/down")
    Observable<com.solletra.core.Error>unfollow(@Field("idHash")String idHash,@Field("dest")long destIdUser);

    /**
     * The searches send the session under red and filter by name within one user's list.
     */
    @GET("body/user/follow/1/search")
    Observable<UserInfo[]>searchFollowing(@Query("red")String token,@Query("name")String name,@Query("idu")long uid,@Query("lm")int loadMore,@Query("off")int off);

    @GET("body/user/follow/2/search")
    Observable<UserInfo[]>searchFollowers(@Query("red")String token,@Query("name")String name,@Query("idu")long uid,@Query("lm")int loadMore,@Query("off")int off);

    @GET("contents/channels/list/mine/{hash}")
    Call<okhttp3.ResponseBody> profileChannels(@Path("hash")String hash,@Query("lm")int loadMore,@Query("off")int off);

    @GET("contents/channels/list/follow/{hash}")
    Call<ResponseBody> profileJoinedChannels(@Path("hash")String hash,@Query("lm")int loadMore,@Query("off")int off);

    /**
     * The raw body is parsed into UserInfo by the RetrofitCallback that PersonalProfileFragment
     * passes to enqueue.
     */
    @GET("body/profile/info")
    Call<okhttp3.ResponseBody> info(@Query("uid")long destIdUser,@Query("red")String hash);
}
