package com.solletra;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solletra.core.Error;
import com.solletra.core.RetrofitCallback;
import com.solletra.core.ServiceBuilder;
import com.solletra.core.User;
import com.solletra.core.login.LoginService;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;
import okhttp3.ResponseBody;
import retrofit2.Call;

/**
 * Calls through the app's own services to the backend stand-in (started once per JVM), read the way
 * the app reads them.
 */
public final class BackendCalls {

    private BackendCalls() {
    }

    public static void start() throws IOException {
        BackendServer.start();
    }

    /** The reply as the app's RetrofitCallback parses it; a failure fails the test. */
    public static <T> T call(Call<ResponseBody> call, Class<T> type) {
        final AtomicReference<Object> result = new AtomicReference<>();
        call.enqueue(new RetrofitCallback<T>(type) {
            @Override
            public void onSuccess(T data) {
                result.set(data);
            }

            @Override
            protected void onFailure(String message) {
                result.set(new AssertionError(message));
            }
        });
        Object reply = waitFor(result);
        if (reply instanceof AssertionError) throw (AssertionError) reply;
        return type.cast(reply);
    }

    /** Runs the main looper (where local broadcasts land) until ref is set, 10 s at most. */
    public static <T> T waitFor(AtomicReference<T> ref) {
        long end = System.currentTimeMillis() + 10000;
        while (ref.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertNotNull("no answer in time", ref.get());
        return ref.get();
    }

    /** A new account, signed in. */
    public static User signUp(String name) throws IOException {
        LoginService login = ServiceBuilder.build(LoginService.class);
        String unique = name + System.nanoTime();
        call(login.register(unique, "", unique + "@example.org", "secret", ""), Error.class);
        return login.loginByEmail(unique + "@example.org", "secret").execute().body();
    }
}
