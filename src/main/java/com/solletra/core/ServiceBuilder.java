package com.solletra.core;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import timber.log.Timber;

/**
 * Makes the Retrofit services of the app's backend: its REST API (build), the uploads
 * (buildUpload) and the messenger (buildMessenger). Replies are read with Gson; a service method may
 * return a Call or an RxJava Observable. The server comes from the app's hosts setting
 * ({@code /hosts.properties}, key {@code server}) and the API lives under /web/api/ on it.
 */
public class ServiceBuilder {

    private static Retrofit retrofit;

    public static <S> S build(Class<S> service) {
        return retrofit().create(service);
    }

    public static <S> S buildUpload(Class<S> service) {
        return retrofit().create(service);
    }

    public static <S> S buildMessenger(Class<S> service) {
        return retrofit().create(service);
    }

    private static synchronized Retrofit retrofit() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(server() + "/web/api/")
                    .addConverterFactory(GsonConverterFactory.create(new Gson()))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        return retrofit;
    }

    private static String server() {
        Properties hosts = new Properties();
        try (InputStream in = ServiceBuilder.class.getResourceAsStream("/hosts.properties")) {
            if (in != null) {
                hosts.load(in);
            }
        } catch (IOException e) {
            Timber.e(e, "hosts.properties unreadable");
        }
        String server = hosts.getProperty("server");
        if (server == null) {
            throw new IllegalStateException("hosts.properties names no server");
        }
        return server;
    }
}
