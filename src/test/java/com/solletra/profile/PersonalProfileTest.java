/*
 * Checks the own profile tab: the user's videos and follower count, the count written into
 * UserData, the intents for settings and the followers list, and a wallpaper change. The test
 * publishes two videos and adds one follower, then launches home as that user and opens the
 * profile tab. The wallpaper runs through two results fed back by hand, a picked picture and then
 * its crop, after which the upload's progress bar must appear and then go.
 */
package com.solletra.profile;

import static com.solletra.HomeScreens.text;
import static com.solletra.HomeScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.solletra.BackendCalls;
import com.solletra.HomeActivity;
import com.solletra.HomeScreens;
import com.solletra.R;
import com.solletra.core.ServiceBuilder;
import com.solletra.core.User;
import com.solletra.core.UserData;
import com.solletra.profile.followers.FollowersActivity;
import com.solletra.settings.SettingsActivity;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The own profile (tab 3): info merged into UserData, own videos, wallpaper, settings, followers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class PersonalProfileTest {

    @BeforeClass
    public static void backend() throws Exception {
        // Runs once per class, before any signUp.
        BackendCalls.start();
    }

    @Test
    public void showsInfoAndVideosAndChangesTheWallpaper() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        User me = BackendCalls.signUp("own");
        User fan = BackendCalls.signUp("fan");
        // Titles contain the username so they stay apart from videos other tests put on the same
        // backend.
        HomeScreens.publishVideo(me, "first of " + me.getUsername(), "");
        HomeScreens.publishVideo(me, "second of " + me.getUsername(), "");
        ProfileService profiles = ServiceBuilder.build(ProfileService.class);
        // NO_ERRORS confirms the follow took effect before the profile loads.
        assertEquals("NO_ERRORS", profiles.follow(fan.getHash(), me.getIdUser()).blockingFirst().getError());

        HomeActivity home = HomeScreens.launch(me).get();
        home.findViewById(R.id.profile_tab).performClick();
        final View screen = HomeScreens.fragment(home.getSupportFragmentManager(), PersonalProfileFragment.class).getView();
        final String name = me.getUsername();
        until("own videos and counts", () -> text(screen, "first of " + name) != null
                && text(screen, "second of " + name) != null && text(screen, "1 followers") != null);
        // The profile screen writes the loaded info back into the stored user, so the count of 1
        // is read there too.
        assertEquals(1, new UserData(context).getUser().getFollowersCount());

        ShadowActivity shadow = shadowOf(home);
        HomeScreens.described(screen, R.string.settings_title).performClick();
        assertEquals(SettingsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        text(screen, "1 followers").performClick();
        Intent followers = shadow.getNextStartedActivity();
        assertEquals(FollowersActivity.class.getName(), followers.getComponent().getClassName());
        // The followers list is opened for the own user's id; the default 0 would fail.
        assertEquals(me.getIdUser(), followers.getLongExtra("ID", 0));

        // wallpaper: pick a picture, crop it, upload it
        HomeScreens.described(screen, R.string.change_wallpaper).performClick();
        File picture = new File(context.getCacheDir(), "wall.png");
        // The file holds only the first four bytes of the PNG signature; the test needs a readable
        // file, not a real image.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        }
        Intent picked = new Intent().setData(Uri.fromFile(picture));
        // Returns the picked picture's Uri as the picker's result, upon which the profile starts
        // the crop screen.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        // The crop result carries the same Uri back.
        shadow.receiveResult(crop, Activity.RESULT_OK, picked);
        final View progress = HomeScreens.first(screen, MaterialProgressBar.class);
        // Runs the main looper once so the result is handled and the progress bar shown before the
        // upload ends.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, progress.getVisibility());
        until("wallpaper uploaded", () -> progress.getVisibility() == View.GONE);
        // The profile info from the server no longer holds an empty wallpic.
        assertFalse(profiles.info(0, me.getHash()).execute().body().string().contains("\"wallpic\":\"\""));
    }
}
