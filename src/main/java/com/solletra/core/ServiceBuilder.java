package com.solletra.core;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Makes the Retrofit services of the app's backend: its REST API (build), the uploads
 * (buildUpload) and the messenger (buildMessenger). Replies are read with Gson; a service method may
 * return a Call or an RxJava Observable. The server comes from the app's hosts setting
 * ({@link Hosts#server()}); the three bases are /web/api/, /upload/ and /messenger/ on it.
 * Callbacks of enqueued calls run on the main thread, as Retrofit does on Android.
 */
public class ServiceBuilder {

    private static Retrofit api;
    private static Retrofit upload;
    private static Retrofit messenger;

    public static synchronized <S> S build(Class<S> service) {
        if (api == null) {
            api = retrofit("/web/api/");
        }
        return api.create(service);
    }

    public static synchronized <S> S buildUpload(Class<S> service) {
        if (upload == null) {
            upload = retrofit("/upload/");
        }
        return upload.create(service);
    }

    public static synchronized <S> S buildMessenger(Class<S> service) {
        if (messenger == null) {
            messenger = retrofit("/messenger/");
        }
        return messenger.create(service);
    }

    private static final Executor MAIN_THREAD = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    };

    private static Retrofit retrofit(String base) {
        return new Retrofit.Builder()
                .baseUrl(Hosts.server() + base)
                .callbackExecutor(MAIN_THREAD)
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }
}
