/*
 * Registers a user with a unique name through LoginService, then checks that a second registration
 * with the same name but another email is refused. It signs in first with a wrong password and
 * then with the right one. Finally it reads the profile through SettingsService, using the id and
 * hash that the sign-in returned.
 */
package com.solletra.core.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.solletra.BackendCalls;
import com.solletra.core.Error;
import com.solletra.core.ServiceBuilder;
import com.solletra.core.User;
import com.solletra.core.UserData;
import com.solletra.core.UserInfo;
import com.solletra.settings.SettingsService;

import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Sign-up, sign-in and the profile through the app's own LoginService and SettingsService, built by
 * ServiceBuilder, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginServiceTest {

    /**
     * Runs once before any test in the class, so that every service ServiceBuilder builds has a
     * server to reach.
     */
    @BeforeClass
    public static void backend() throws IOException {
        BackendCalls.start();
    }

    @Test
    public void signsUpSignsInAndReadsTheProfile() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        LoginService login = ServiceBuilder.build(LoginService.class);
        // The nanosecond clock makes the name new on each run, so USER_EXIST can only come from
        // the second call below.
        String name = "ann" + System.nanoTime();
        String email = name + "@example.org";

        assertTrue(BackendCalls.call(login.register(name, "", email, "secret", ""), Error.class).isOk());
        // Only the email differs from the first call, so the refusal here comes from the name
        // alone.
        assertEquals("USER_EXIST",
                BackendCalls.call(login.register(name, "", "2" + email, "secret", ""), Error.class).getError());

        // A wrong password brings no account, which UserData refuses
        assertFalse(new UserData(context).validate(context, login.loginByEmail(email, "wrong").execute().body()));

        User user = login.loginByEmail(email, "secret").execute().body();
        assertTrue(new UserData(context).validate(context, user));
        // A fresh UserData reads back the same hash, so validate stored the user beyond the
        // instance it was called on.
        assertEquals(user.getHash(), new UserData(context).getHash());

        SettingsService settings = ServiceBuilder.build(SettingsService.class);
        // The profile call needs both the id and the hash from the sign-in.
        UserInfo info = BackendCalls.call(settings.userInfo(user.getIdUser(), user.getHash()), UserInfo.class);
        assertEquals(name, info.getUsername());
    }
}
