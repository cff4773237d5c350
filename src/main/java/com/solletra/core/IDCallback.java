/*
 * A Retrofit callback that turns a raw response body into the type given at construction. It
 * reports onSuccess, onFailure or onCancel, each with the caller's id attached. Types that accept
 * a String get the body text unchanged. Other types are parsed with Gson, and a result that comes
 * back as a map is read as an error payload.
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

public abstract class IDCallback<T> implements Callback<ResponseBody> {

    private Class<T> t = null;
    private String id;

    protected IDCallback(Class<T> t, String id) {
        this.t = t;
        this.id = id;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        String str = null;
        if (!response.isSuccessful()) {
            // Reports without returning, so the body handling below still runs; the IOException
            // branch avoids a second report for this case.
            onFailure("page not found 404", id);
        }

        try {
            // An error body is only logged.
            if (response.errorBody() != null) {
                Timber.e(response.errorBody().string());
            }
            else {
                str = response.body() != null ? response.body().string() : "";
                // True when T is String or a supertype of it, so the raw text is passed on
                // unparsed.
                if (t.isInstance("")) {
                    onSuccess((T) str, id);
                } else {
                    T result = new Gson().fromJson(str, t);
                    // Gson yields a LinkedTreeMap when t is a map type; its error entry becomes
                    // the failure message.
                    if (result instanceof LinkedTreeMap) {
                        onFailure((String)((LinkedTreeMap) result).get("error"), id);
                    }
                    else
                        onSuccess(result, id);
                }
            }
        }
        catch (JsonSyntaxException e) {
            Timber.e(call.request().url() + " " + str, e);
            onFailure(str, id);
        }
        catch (IOException e) {
            Timber.e(e.getMessage(), e);
            if (response.isSuccessful())
                onFailure(e.getMessage(), id);
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        // A cancelled call goes to onCancel instead of being reported as a failure.
        if (call.isCanceled())
            onCancel(call);
        else
            onFailure(t.getMessage(), id);
    }

    protected abstract void onCancel(Call<ResponseBody> call);

    protected abstract void onFailure(String errorMessage, String id);

    protected abstract void onSuccess(T obj, String id);
}
