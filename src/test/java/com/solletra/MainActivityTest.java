/*
 * Drives MainActivity opened with the AUTHORIZATION extra: it fills in email and password and
 * clicks sign-in, then waits on the main looper through Waits for the server's reply. With the
 * right password, HomeActivity opens with the user's hash, the hash is kept in UserData, and
 * MainActivity finishes. The sign-up and forgot-password buttons open their own screens. With a
 * wrong password, login_error shows the server's error code, nothing is started and no user is
 * stored.
 */
package com.solletra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solletra.core.User;
import com.solletra.core.UserData;
import com.solletra.login.restore.PasswordRestoreActivity;
import com.solletra.registration.RegistrationActivity;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sign-in by email from the screen onboarding opens, and the server's error on a wrong password. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void backend() throws IOException {
        BackendCalls.start();
    }

    @Test
    public void signInByEmailGoesHomeWithTheHash() throws IOException {
        User user = BackendCalls.signUp("signin");
        MainActivity main = signIn(user.getEmail(), "secret");

        // Waits.started passes over any other activities that were started and waits up to 10 s
        // for HomeActivity.
        Intent home = Waits.started(main, HomeActivity.class);
        assertEquals(user.getHash(), home.getStringExtra("hash"));
        // A new UserData reads the hash back, which shows that sign-in stored it and did not just
        // pass it on.
        assertEquals(user.getHash(), new UserData(RuntimeEnvironment.getApplication()).getHash());
        assertTrue(main.isFinishing());

        // A second screen is needed because the first one is finishing; its button intents are
        // read straight away, without Waits.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, signInIntent()).setup().get();
        again.findViewById(R.id.sign_up).performClick();
        assertEquals(RegistrationActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        // The earlier getNextStartedActivity took the registration intent, so this one reads the
        // restore screen's intent.
        again.findViewById(R.id.forgot_password).performClick();
        assertEquals(PasswordRestoreActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsTheServersError() throws IOException {
        User user = BackendCalls.signUp("wrong");
        MainActivity main = signIn(user.getEmail(), "not the password");

        final TextView error = (TextView) main.findViewById(R.id.login_error);
        // The callable returns null until the error view is visible, and Waits.until keeps running
        // the looper until it returns something else.
        Waits.until(new Callable<Object>() {
            @Override
            public Object call() {
                return error.getVisibility() == View.VISIBLE ? error : null;
            }
        });
        // The view shows the error code exactly as the server sends it.
        assertEquals("WRONG_CREDENTIALS", error.getText().toString());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        // A failed sign-in leaves no stored user.
        assertEquals(null, new UserData(main).getUser());
    }

    private static Intent signInIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("AUTHORIZATION", true);
    }

    /**
     * performClick only sends the request; callers wait for its result themselves.
     */
    private static MainActivity signIn(String email, String password) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, signInIntent()).setup().get();
        ((EditText) main.findViewById(R.id.email)).setText(email);
        ((EditText) main.findViewById(R.id.password)).setText(password);
        main.findViewById(R.id.email_sign_in_button).performClick();
        return main;
    }
}
