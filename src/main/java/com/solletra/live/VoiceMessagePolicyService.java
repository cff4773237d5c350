/*
 * Retrofit interface for three form-encoded POST endpoints. allowVoice and deny insert the user id
 * into the path, while list returns an unparsed body. Every method takes its form fields from the
 * caller's map and returns a Call that does nothing until it is executed or enqueued.
 */
package com.solletra.live;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface VoiceMessagePolicyService {

    @FormUrlEncoded
    @POST("/web/api/body/allow/voice/{idUser}")
    Call<SimpleCallback> allowVoice(@Path("idUser") long user, @FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("/web/api/body/deny/voice/{idUser}")
    Call<SimpleCallback> deny(@Path("idUser") long user, @FieldMap HashMap<String, String> params);

    /**
     * The users allowed to send voice comments, as a raw body that the caller parses.
     */
    @FormUrlEncoded
    @POST("/web/api/body/user/voice/list")
    Call<ResponseBody> list(@FieldMap HashMap<String, String> params);
}
