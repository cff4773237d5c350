/*
 * Declares Retrofit calls for signing in, registering and restoring a profile, and every call
 * posts form-encoded fields. Email sign-in has two forms on the same path, an RxJava Observable
 * and a plain Call. Social sign-ins send only the provider's token, and successful sign-ins are
 * parsed into User.
 */
package com.solletra.core.login;

import com.solletra.core.User;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface LoginService {

    @FormUrlEncoded
    @POST("body/auth")
    Observable<User> loginBy(
            @Field("e") String email,
            @Field("p") String password
    );

    @FormUrlEncoded
    @POST("body/auth")
    Call<User> loginByEmail(
            @Field("e") String email,
            @Field("p") String password
    );

    @FormUrlEncoded
    @POST("body/fresh/f/auth")
    Call<User> loginByFacebook(
            @Field("p") String token
    );

    @FormUrlEncoded
    @POST("body/fresh/google/auth")
    Call<User> loginByGoogle(
            @Field("id_token") String token
    );

    @FormUrlEncoded
    @POST("body/fresh/vk/auth")
    Call<User> loginByVK(
            @Field("access_token") String token
    );

    @FormUrlEncoded
    @POST("body/fresh/twitter/auth")
    Call<User> loginByTwitter(
            @Field("oauth_token") String oauthToken,
            @Field("header") String header
    );

    /**
     * Registration returns the unparsed ResponseBody, so the caller must read and close it.
     */
    @FormUrlEncoded
    @POST("body/fresh/init")
    Call<ResponseBody> register(
            @Field("username") String username,
            @Field("fullName") String fullName,
            @Field("email") String email,
            @Field("password") String password,
            @Field("lg") String language
    );

    /**
     * The reply is parsed as com.solletra.core.Error.
     */
    @FormUrlEncoded
    @POST("body/profile/restore")
    Call<com.solletra.core.Error> restore(
            @Field("eml") String email
    );
}
