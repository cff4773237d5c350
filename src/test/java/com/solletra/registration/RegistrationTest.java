/*
 * Walks through sign-up against a live backend, starting from the main screen opened with
 * AUTHORIZATION false. The first test registers, moves from the success page to the customize
 * page, and picks and crops an avatar. It then fails validation once and finishes, checking the
 * stored user, the backend's profile and the uploaded avatar. The second test registers with an
 * email already in use and checks that the form stays and nothing is stored. The helpers fill the
 * form, click and drain the main looper, wait for a pager page, make a picture file and find a
 * button.
 */
package com.solletra.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solletra.BackendCalls;
import com.solletra.HomeActivity;
import com.solletra.MainActivity;
import com.solletra.R;
import com.solletra.Waits;
import com.solletra.core.ServiceBuilder;
import com.solletra.core.User;
import com.solletra.core.UserData;
import com.solletra.core.UserInfo;
import com.solletra.settings.SettingsService;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Sign-up from the screen onboarding's Sign up opens: form, success page, customize page. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    @BeforeClass
    public static void backend() throws IOException {
        BackendCalls.start();
    }

    @Test
    public void signUpThenCustomizeTheNewProfile() throws IOException {
        // With AUTHORIZATION set to false, MainActivity starts RegistrationActivity, whose intent
        // Waits.started returns for building the real screen.
        Intent signUp = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("AUTHORIZATION", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, signUp).setup().get();
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class,
                Waits.started(main, RegistrationActivity.class)).setup().get();
        // The nanosecond suffix keeps the username and email different from accounts already on
        // the shared backend.
        String name = "new" + System.nanoTime();
        register(registration, name, name + "@example.org");
        // A successful registration moves the pager to page 1, and the customize button moves it
        // on to page 2.
        page(registration, 1);
        click(registration, R.id.customize);
        page(registration, 2);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        click(registration, R.id.avatar);
        ShadowActivity.IntentForResult gallery = shadowOf(registration).getNextStartedActivityForResult();
        // The gallery result is a real PNG file, after which the screen asks for a crop as a
        // second result-returning start.
        shadowOf(registration).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picture(registration)));
        ShadowActivity.IntentForResult crop = shadowOf(registration).getNextStartedActivityForResult();
        Activity cropScreen = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        // The crop screen is driven through its first Button found depth-first; its result code
        // and data are then handed back to the registration screen.
        button((ViewGroup) cropScreen.findViewById(android.R.id.content)).performClick();
        shadowOf(registration).receiveResult(crop.intent, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
        final ImageView avatar = (ImageView) registration.findViewById(R.id.avatar);
        // The avatar view gets a drawable only once the cropped picture is loaded, so the test
        // waits for it.
        Waits.until(new Callable<Object>() {
            @Override
            public Object call() {
                return avatar.getDrawable();
            }
        });

        TextView username = (TextView) registration.findViewById(R.id.usernameInputField);
        TextView about = (TextView) registration.findViewById(R.id.aboutInputField);
        // A blank username and a 501-character about text must both be refused; the about string
        // is 501 NUL chars turned into 'a'.
        username.setText("  ");
        about.setText(new String(new char[501]).replace('\0', 'a'));
        // Clearing the recorded starts first means that a null next start proves this click
        // started nothing.
        shadowOf(registration).clearNextStartedActivities();
        click(registration, R.id.done);
        assertNotNull(username.getError());
        assertNotNull(about.getError());
        assertNull(shadowOf(registration).getNextStartedActivity());

        username.setText(name + "_x");
        about.setText("About me");
        click(registration, R.id.done);
        // A valid form opens HomeActivity, and the user is by then stored on the device with the
        // email used to register.
        Waits.started(registration, HomeActivity.class);
        User user = new UserData(registration).getUser();
        assertEquals(name + "@example.org", user.getEmail());
        // The backend's own record must hold the customized username and about text, not only the
        // screen.
        UserInfo info = BackendCalls.call(ServiceBuilder.build(SettingsService.class).userInfo(0, user.getHash()), UserInfo.class);
        assertEquals(name + "_x", info.getUsername());
        assertEquals("About me", info.getAbout());
        final SettingsService settings = ServiceBuilder.build(SettingsService.class);
        final String hash = user.getHash();
        // The avatar upload may finish after the screen has moved on, so the backend is polled,
        // returning null while the avatar is still empty.
        Waits.until(new Callable<String>() {
            @Override
            public String call() {
                String avatar = BackendCalls.call(settings.userInfo(0, hash), UserInfo.class).getAvatar();
                return avatar.isEmpty() ? null : avatar;
            }
        });
    }

    @Test
    public void takenEmailIsToldAndTheFormStays() throws IOException {
        User taken = BackendCalls.signUp("taken");
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        // Registers with a fresh username but the email of an account just created, which the
        // backend rejects.
        register(registration, "other" + System.nanoTime(), taken.getEmail());
        String toast = Waits.until(new Callable<String>() {
            @Override
            public String call() {
                return ShadowToast.getTextOfLatestToast();
            }
        });
        assertEquals(registration.getString(R.string.error_email_exists), toast);
        // The error leaves the pager on the form page and stores no user on the device.
        assertEquals(0, ((ViewPager) registration.findViewById(R.id.pager)).getCurrentItem());
        assertNull(new UserData(registration).getUser());
    }

    /**
     * Fills the three sign-up fields, using a fixed password, and submits.
     */
    private static void register(Activity registration, String username, String email) {
        ((TextView) registration.findViewById(R.id.usernameEditText)).setText(username);
        ((TextView) registration.findViewById(R.id.emailEditText)).setText(email);
        ((TextView) registration.findViewById(R.id.passwordEditText)).setText("secret");
        click(registration, R.id.register_button);
    }

    /**
     * Posted work from the click runs before returning, because the main looper is drained.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until the pager shows the given page; the condition returns null until then.
     */
    private static void page(Activity registration, final int index) {
        final ViewPager pager = (ViewPager) registration.findViewById(R.id.pager);
        Waits.until(new Callable<Object>() {
            @Override
            public Object call() {
                return pager.getCurrentItem() == index ? pager : null;
            }
        });
    }

    /** What the gallery hands back: a picture in a file. */
    private static Uri picture(Activity activity) throws IOException {
        // A 64 by 48 PNG in the cache directory, returned as a file URI as a gallery would.
        File file = new File(activity.getCacheDir(), "picked.png");
        OutputStream out = new FileOutputStream(file);
        try {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return Uri.fromFile(file);
    }

    /**
     * Depth-first search for the first Button under the group; returns null when none is found.
     */
    private static Button button(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            Button found = child instanceof Button ? (Button) child
                    : child instanceof ViewGroup ? button((ViewGroup) child) : null;
            if (found != null) return found;
        }
        return null;
    }
}
