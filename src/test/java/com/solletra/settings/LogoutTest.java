/*
 * Logs out through the intent of the settings screen's "logout" entry and checks everything that
 * should follow. The test signs up a user, stores it with UserData and writes a LIVE_SETTINGS
 * value. It then opens SettingsActivity on SettingsFragment alone and runs LogoutActivity with
 * that entry's intent. It expects MainActivity to start with a cleared task, the server logout to
 * be logged as OK, and the stored user and both preference files to be emptied. The Facebook token
 * and the Twitter session must also be gone.
 */
package com.solletra.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.util.Log;

import com.facebook.AccessToken;
import com.solletra.BackendCalls;
import com.solletra.MainActivity;
import com.solletra.Waits;
import com.solletra.core.User;
import com.solletra.core.UserData;
import com.twitter.sdk.android.Twitter;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Log out from the settings' entry: server logout, local data and sessions cleared, sign-in opened. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @BeforeClass
    public static void backend() throws IOException {
        // Runs once, before the sign-up below needs the server.
        BackendCalls.start();
    }

    @Test
    public void logoutClearsTheAccountAndOpensSignIn() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        User user = BackendCalls.signUp("logout");
        // Stores the account locally so that the logout has a user to clear.
        new UserData(context).validate(context, user);
        // A value is written here so that the emptiness checked at the end shows the file was
        // cleared, not merely never written.
        context.getSharedPreferences("LIVE_SETTINGS", 0).edit().putString("title", "mine").apply();

        // These two extras make PreferenceActivity show SettingsFragment directly, without the
        // header list, so it is the only fragment and sits at index 0.
        Intent settings = new Intent(context, SettingsActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, SettingsFragment.class.getName())
                .putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        SettingsFragment fragment = (SettingsFragment) screen.getFragmentManager().getFragments().get(0);
        // The entry's own intent is used instead of a tap, so the test also checks where the entry
        // points.
        Intent logout = fragment.findPreference("logout").getIntent();

        LogoutActivity activity = Robolectric.buildActivity(LogoutActivity.class, logout).setup().get();
        Intent signIn = Waits.started(activity, MainActivity.class);
        assertEquals("MAIN", signIn.getAction());
        // The flag is tested as a bit, since the intent may carry other flags too.
        assertTrue((signIn.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(activity.isFinishing());

        // LogoutTask logs whether the server's answer was OK
        String serverLogout = Waits.until(new Callable<String>() {
            @Override
            public String call() {
                // Returns the message of the first INFO entry logged under the "LogoutTask" tag,
                // and null while there is none yet.
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LogoutTask")) {
                    if (item.type == Log.INFO) return item.msg;
                }
                return null;
            }
        });
        assertEquals("true", serverLogout);
        final UserData userData = new UserData(context);
        Waits.until(new Callable<Object>() {
            @Override
            public Object call() {
                // Yields userData only once no user is stored and null before then, so the wait
                // ends when the clear has finished.
                return userData.getUser() == null ? userData : null;
            }
        });
        assertTrue(context.getSharedPreferences("USER", Context.MODE_PRIVATE).getAll().isEmpty());
        assertTrue(context.getSharedPreferences("LIVE_SETTINGS", 0).getAll().isEmpty());
        // Both third-party sessions must be gone, not only the app's own data.
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(Twitter.getSessionManager().getActiveSession());
    }
}
