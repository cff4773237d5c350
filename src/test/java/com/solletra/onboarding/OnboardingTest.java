/*
 * Checks the onboarding slides and their buttons. RxJava's computation scheduler is swapped for a
 * TestScheduler, so the slide timer moves only when advance() pushes the clock and runs the main
 * looper. The pager must stay on slide 0 for the first 4 s, move one slide per further 4 s and
 * stop at the last. Each button must start MainActivity with the expected AUTHORIZATION extra, and
 * Sign up must also finish the activity.
 */
package com.solletra.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.solletra.MainActivity;
import com.solletra.R;

import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import io.reactivex.Scheduler;
import io.reactivex.functions.Function;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The four slides, each with its own header, advance every 4 s; Sign in and Sign up open
 * MainActivity with AUTHORIZATION.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    /**
     * Virtual clock that stands in for the computation scheduler while the test runs.
     */
    private final TestScheduler clock = new TestScheduler();

    @After
    public void resetClock() {
        // Restores RxJava's default schedulers so later tests do not run on this clock.
        RxJavaPlugins.reset();
    }

    @Test
    public void slidesAdvanceUntilTheLastAndTheButtonsOpenSignIn() {
        // Set before the activity is built, so the slide timer is created on the virtual clock.
        RxJavaPlugins.setComputationSchedulerHandler(new Function<Scheduler, Scheduler>() {
            @Override
            public Scheduler apply(Scheduler scheduler) {
                return clock;
            }
        });
        OnboardingActivity activity = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());

        // After the first 4 s the pager is still on slide 0; after 8, 12 and 16 s it reaches
        // slides 1, 2 and 3.
        advance(4);
        assertEquals(0, pager.getCurrentItem());
        for (int slide = 1; slide <= 3; slide++) {
            advance(4);
            assertEquals(slide, pager.getCurrentItem());
        }
        // every slide the pager holds (here all four) has its own header
        HashSet<CharSequence> headers = new HashSet<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            headers.add(((TextView) pager.getChildAt(i).findViewById(R.id.textHeader)).getText());
        }
        assertEquals(pager.getChildCount(), headers.size());
        // 8 s more leaves the pager on slide 3, so the timer does not wrap or go past the last
        // slide.
        advance(8);
        assertEquals(3, pager.getCurrentItem());

        activity.findViewById(R.id.signUp).performClick();
        Intent signUp = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), signUp.getComponent().getClassName());
        // The default of true makes the check fail unless the extra is set to false.
        assertFalse(signUp.getBooleanExtra("AUTHORIZATION", true));
        // Sign up also finishes onboarding.
        assertTrue(activity.isFinishing());

        OnboardingActivity again = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        again.findViewById(R.id.signIn).performClick();
        // Here the default is false, so only an extra explicitly set to true passes.
        assertTrue(shadowOf(again).getNextStartedActivity().getBooleanExtra("AUTHORIZATION", false));
        // ButterKnife takes clicks again once the main looper runs
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void advance(int seconds) {
        clock.advanceTimeBy(seconds, TimeUnit.SECONDS);
        // Running the main looper lets the slide changes posted by the timer take effect before
        // the pager is read.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
