package com.solletra;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.concurrent.Callable;

/** Waits, running the main looper, for what the app does after a server's answer. */
public final class Waits {

    private Waits() {
    }

    /** The first non-null value of what, 10 s at most. */
    public static <T> T until(Callable<T> what) {
        long end = System.currentTimeMillis() + 10000;
        try {
            T value;
            while ((value = what.call()) == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertNotNull("not in time", value);
            return value;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The intent of the next activity of the given class that activity starts (others are passed over). */
    public static Intent started(final Activity activity, final Class<? extends Activity> type) {
        return until(new Callable<Intent>() {
            @Override
            public Intent call() {
                Intent intent;
                while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
                    if (type.getName().equals(intent.getComponent().getClassName())) return intent;
                }
                return null;
            }
        });
    }
}
