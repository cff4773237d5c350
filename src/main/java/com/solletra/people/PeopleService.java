/*
 * Retrofit interface for the users search endpoint: one call with fixed query values parsed into a
 * user list, and one taking the query values and returning the raw body.
 */
package com.solletra.people;

import com.solletra.core.UserInfo;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface PeopleService {

    @GET("body/search/users?frm=a&lm=30&off=0")
    Call<List<UserInfo>> listPopularPeople();

    @GET("body/search/users")
    Call<ResponseBody> invitePeople(@Query("frm") String roomId, @Query("lm") int limit, @Query("off") int offset);

}
