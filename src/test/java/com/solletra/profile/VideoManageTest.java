/*
 * Edits and then deletes a published video from the own profile through the card's "More" sheet.
 * The manage helper opens the sheet, taps one of its buttons and returns the intent the profile
 * starts for a result. Each started screen is built from that intent, driven, and its result code
 * and intent are handed back through the home activity, as on a real return, so the profile
 * refreshes its list. Both the shown list and the server list are checked after each step.
 */
package com.solletra.profile;

import static com.solletra.HomeScreens.text;
import static com.solletra.HomeScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.solletra.BackendCalls;
import com.solletra.HomeActivity;
import com.solletra.HomeScreens;
import com.solletra.R;
import com.solletra.core.ServiceBuilder;
import com.solletra.core.User;
import com.solletra.core.VideoItem;
import com.solletra.media.VideoDeleteActivity;
import com.solletra.media.VideoEditActivity;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** A video of the own profile is edited, then deleted, through VideoManageBottomSheet. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class VideoManageTest {

    @BeforeClass
    public static void backend() throws Exception {
        // Runs once per class, before any signUp.
        BackendCalls.start();
    }

    @Test
    public void editsThenDeletesAVideo() throws Exception {
        User me = BackendCalls.signUp("manage");
        // Both titles contain the username so only this test's video can match them.
        final String old = "old " + me.getUsername();
        final String renamed = "new " + me.getUsername();
        HomeScreens.publishVideo(me, old, "");
        HomeActivity home = HomeScreens.launch(me).get();
        home.findViewById(R.id.profile_tab).performClick();
        PersonalProfileFragment profile = HomeScreens.fragment(home.getSupportFragmentManager(), PersonalProfileFragment.class);
        final View screen = profile.getView();
        until("the video", () -> text(screen, old) != null);
        ShadowActivity shadow = shadowOf(home);

        Intent edit = manage(profile, R.id.manage_edit);
        assertEquals(VideoEditActivity.class.getName(), edit.getComponent().getClassName());
        final VideoEditActivity editor = Robolectric.buildActivity(VideoEditActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.title)).setText(renamed);
        TextView tag = (TextView) editor.findViewById(R.id.edit_tag_view);
        tag.setText("fresh");
        // IME_ACTION_DONE commits the typed text as a tag; setText alone leaves it uncommitted.
        tag.onEditorAction(EditorInfo.IME_ACTION_DONE);
        editor.findViewById(R.id.save).performClick();
        // The editor finishes once the save has gone through, and only then are its result code
        // and intent set.
        until("edit saved", editor::isFinishing);
        // Delivers the editor's result back for the request it was started with, so the profile
        // refreshes its list.
        shadow.receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        until("the new title", () -> text(screen, renamed) != null);
        assertNull(text(screen, old));
        VideoItem[] mine = ServiceBuilder.build(ProfileService.class).list(me.getHash(), 10, 0).blockingFirst();
        assertEquals(renamed, mine[0].getTitle());
        // The typed tag is the video's only tag.
        assertEquals("[fresh]", Arrays.toString(mine[0].getTags()));

        Intent delete = manage(profile, R.id.manage_delete);
        assertEquals(VideoDeleteActivity.class.getName(), delete.getComponent().getClassName());
        VideoDeleteActivity confirm = Robolectric.buildActivity(VideoDeleteActivity.class, delete).setup().get();
        confirm.findViewById(R.id.delete_video).performClick();
        until("deleted", confirm::isFinishing);
        // Same return path as the edit, so the profile drops the deleted card.
        shadow.receiveResult(delete, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        until("removed from the list", () -> text(screen, renamed) == null);
        // Polled because the server may still list the video shortly after the screen finishes.
        until("removed on the server", () -> ServiceBuilder.build(ProfileService.class)
                .list(me.getHash(), 10, 0).blockingFirst().length == 0);
    }

    /** The card's "More" action, then the sheet's button: the screen it starts for a result. */
    private static Intent manage(PersonalProfileFragment profile, int button) {
        // The card's "More" action is found by its content description.
        HomeScreens.described(profile.getView(), R.string.video_actions).performClick();
        // Runs the main looper so the bottom sheet is added before it is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        BottomSheetDialogFragment sheet = (BottomSheetDialogFragment) profile.getChildFragmentManager()
                .findFragmentByTag("VIDEO_MANAGE");
        sheet.getDialog().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet dismisses itself when a button is tapped.
        assertFalse(sheet.isAdded());
        // A start from the fragment is recorded on its activity, so the intent is read from there.
        return shadowOf(profile.getActivity()).getNextStartedActivityForResult().intent;
    }
}
