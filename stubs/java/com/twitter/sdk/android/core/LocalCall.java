// Stand-in for Twitter Kit (com.twitter.sdk.android, not served; the sign-in service is not rebuilt):
// a Retrofit call answered in the process: 401 without a signed-in session, else the answer; enqueue
// delivers on the main thread as Retrofit does on Android.
package com.twitter.sdk.android.core;

import android.os.Handler;
import android.os.Looper;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okio.Timeout;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class LocalCall<T> implements Call<T> {

    interface Answer<T> {
        T answer(TwitterSession session);
    }

    private final String path;
    private final Answer<T> answer;
    private volatile boolean executed;
    private volatile boolean canceled;

    LocalCall(String path, Answer<T> answer) {
        this.path = path;
        this.answer = answer;
    }

    @Override
    public synchronized Response<T> execute() {
        if (executed) {
            throw new IllegalStateException("Already executed.");
        }
        executed = true;
        TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
        if (session == null) {
            return Response.error(401, ResponseBody.create(MediaType.parse("text/plain"), "No signed-in session"));
        }
        return Response.success(answer.answer(session));
    }

    @Override
    public void enqueue(final Callback<T> callback) {
        // The answer is made on the calling thread before enqueue returns, whereas Retrofit runs
        // the request in the background.
        final Response<T> response = execute();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Cancelling here delivers nothing at all, whereas Retrofit calls onFailure with
                // an IOException.
                if (!canceled) {
                    callback.onResponse(LocalCall.this, response);
                }
            }
        });
    }

    @Override
    public boolean isExecuted() {
        return executed;
    }

    @Override
    public void cancel() {
        canceled = true;
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public Call<T> clone() {
        return new LocalCall<>(path, answer);
    }

    @Override
    public Request request() {
        return new Request.Builder().url("https://api.twitter.com/1.1/" + path).build();
    }

    @Override
    public Timeout timeout() {
        return Timeout.NONE;
    }
}
