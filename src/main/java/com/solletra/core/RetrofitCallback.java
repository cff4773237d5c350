/*
 * Turns Retrofit's raw ResponseBody callback into a typed onSuccess/onFailure pair. The body is
 * read as a string and either passed through unchanged when T accepts a String, or parsed with
 * Gson into the class given to the constructor. Transport failures reach onFailure with the
 * throwable's message, except cancelled calls, which go to the overridable onCancel.
 */
package com.solletra.core;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.LinkedTreeMap;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public abstract class RetrofitCallback<T> implements Callback<ResponseBody> {

    private Class<T> t = null;

    protected RetrofitCallback(Class<T> t) {
        this.t = t;
    }

    public abstract void onSuccess(T data);

    protected abstract void onFailure(String message);

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        // Sends the same fixed message for any unsuccessful code, then carries on into the try
        // block, where the error body is logged.
        if (!response.isSuccessful()) {
            onFailure("page not found 404");
        }

        try {

            if (response.errorBody() != null) {
                Timber.e(response.errorBody().string());
            } else {

                String jsonResponse = response.body() != null ? response.body().string() : "";

                // True when t is String or a supertype such as Object or CharSequence; the raw
                // text is then delivered without parsing.
                if (t.isInstance("")) {
                    onSuccess((T) jsonResponse);
                } else {
                    T data = new Gson().fromJson(jsonResponse, t);

                    // A Gson map result is treated as an error payload, and its "error" value is
                    // cast to String.
                    if (data instanceof LinkedTreeMap) {
                        onFailure((String) ((LinkedTreeMap) data).get("error"));
                    } else {
                        onSuccess(data);
                    }
                }
            }

        } catch (JsonSyntaxException e) {

            Timber.e(e, call.request().url() + " ");
            onFailure(e.getMessage());
        } catch (IOException e) {

            Timber.e(e, e.getMessage());
            // An unsuccessful response has already been reported above, so a read failure here
            // triggers no second callback.
            if (response.isSuccessful()) {
                onFailure(e.getMessage());
            }
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {

        if (call.isCanceled()) {
            onCancel(call);
        } else {
            onFailure(t.getMessage());
        }
    }

    protected void onCancel(Call<ResponseBody> call) {

    }
}
