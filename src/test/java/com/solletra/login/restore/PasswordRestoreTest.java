/*
 * Exercises password restore in PasswordRestoreActivity, whose ViewPager holds a form page and a
 * success page. A registered email moves the pager to page 1, whose button finishes the activity.
 * An unknown email leaves the pager on page 0 with an error on the email field. restore fills and
 * submits the form, and page finds a page's view by fragment type.
 */
package com.solletra.login.restore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.solletra.BackendCalls;
import com.solletra.MainActivity;
import com.solletra.R;
import com.solletra.Waits;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Restore from the sign-in screen's link: form, then the page telling the mail is sent. */
@RunWith(RobolectricTestRunner.class)
public class PasswordRestoreTest {

    @BeforeClass
    public static void backend() throws IOException {
        BackendCalls.start();
    }

    @Test
    public void knownEmailShowsTheSuccessPage() throws IOException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.forgot_password).performClick();
        // The forgot-password link is checked through the intent it starts, which then builds the
        // restore activity.
        PasswordRestoreActivity restore = Robolectric.buildActivity(PasswordRestoreActivity.class,
                Waits.started(main, PasswordRestoreActivity.class)).setup().get();

        // A freshly signed-up user's email, so the backend knows it.
        restore(restore, BackendCalls.signUp("restore").getEmail());
        final ViewPager pager = (ViewPager) restore.findViewById(R.id.pager);
        // The callable returns null until the pager reaches page 1.
        Waits.until(new Callable<Object>() {
            @Override
            public Object call() {
                return pager.getCurrentItem() == 1 ? pager : null;
            }
        });
        page(restore, RestorePasswordSuccessFragment.class).findViewById(R.id.button).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // ButterKnife takes clicks again after this
        assertTrue(restore.isFinishing());
    }

    @Test
    public void unknownEmailIsToldOnTheField() {
        // Built directly, without the link; the nanoTime in the address keeps it unregistered.
        PasswordRestoreActivity restore = Robolectric.buildActivity(PasswordRestoreActivity.class).setup().get();
        final EditText email = restore(restore, "nobody" + System.nanoTime() + "@example.org");
        Waits.until(new Callable<Object>() {
            @Override
            public Object call() {
                return email.getError();
            }
        });
        assertEquals("Email not registered in our system", email.getError().toString());
        // The pager must stay on the form page.
        assertEquals(0, ((ViewPager) restore.findViewById(R.id.pager)).getCurrentItem());
    }

    private static EditText restore(PasswordRestoreActivity restore, String address) {
        EditText email = (EditText) restore.findViewById(R.id.email_edit_text);
        email.setText(address);
        page(restore, RestorePasswordFormFragment.class).findViewById(R.id.button).performClick();
        // Idling the main looper once runs work the click posted; the callers then wait for the
        // answer themselves.
        shadowOf(Looper.getMainLooper()).idle();
        return email;
    }

    /**
     * Returns the view of the first fragment of that type in the activity's manager.
     */
    private static View page(PasswordRestoreActivity restore, Class<? extends Fragment> type) {
        for (Fragment fragment : restore.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return fragment.getView();
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
