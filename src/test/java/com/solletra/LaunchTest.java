/*
 * Checks how TempMainActivity routes on launch. It starts nothing until the main looper's clock
 * has moved 300 ms. It then opens OnboardingActivity when no user is stored, or HomeActivity with
 * the user's hash when one is, and it finishes itself in both cases. The delay is passed by
 * idleFor on Robolectric's main looper clock, not by sleeping.
 */
package com.solletra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.solletra.core.User;
import com.solletra.core.UserData;
import com.solletra.onboarding.OnboardingActivity;
import com.solletra.sync.GoogleIdService;

import java.io.IOException;
import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** After 300 ms the launcher sends a stored user home with the hash, anyone else to onboarding. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @BeforeClass
    public static void backend() throws IOException {
        BackendCalls.start();
    }

    @Test
    public void withoutStoredUserOpensOnboarding() {
        Activity launcher = Robolectric.buildActivity(TempMainActivity.class).setup().get();
        // peekNextStartedActivity leaves the intent in place, and null here means nothing was
        // started before the delay.
        assertEquals(null, shadowOf(launcher).peekNextStartedActivity());

        // Moves the looper clock ahead by 300 ms so the launcher's delayed routing runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // getNextStartedActivity takes the intent off the list of started activities.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(OnboardingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void storedUserGoesHomeWithTheHash() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        User user = BackendCalls.signUp("launch");
        // Asserted so the test fails here if the user was not stored, rather than later at the
        // onboarding screen.
        assertTrue(new UserData(context).validate(context, user));

        Activity launcher = Robolectric.buildActivity(TempMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        boolean deviceIdRegistered = false;
        // Started intents may lack a component, so that is checked before the class name is
        // compared; the |= keeps a match once found.
        for (Intent service : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            deviceIdRegistered |= service.getComponent() != null
                    && GoogleIdService.class.getName().equals(service.getComponent().getClassName());
        }
        assertTrue(deviceIdRegistered);
        Intent home = shadowOf(launcher).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The home intent carries the hash of the user stored above.
        assertEquals(user.getHash(), home.getStringExtra("hash"));
        assertTrue(launcher.isFinishing());
    }
}
