/*
 * Runs PlayerActivity's comment features against the backend on a phone-sized screen. Each test
 * signs users up, publishes a video through Videos, adds a comment, opens the player and waits
 * with Videos.until for rows to appear. The first test covers a viewer sending a comment, tapping
 * for a heart, opening the author's profile and scrubbing the timeline. The second covers the
 * creator allowing a commenter voice, recording and playing a voice comment, and blocking that
 * commenter. The helpers find rows by their exact text, send single touch events and locate the
 * row that holds a voice message.
 */
package com.solletra.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.solletra.BackendCalls;
import com.solletra.R;
import com.solletra.comments.CommentService;
import com.solletra.core.Error;
import com.solletra.core.ServiceBuilder;
import com.solletra.core.User;
import com.solletra.core.UserData;
import com.solletra.core.audio.AudioDownloadService;
import com.solletra.live.VoiceMessagePolicyService;

import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;

/** The comments on the player (on a phone's screen, where the comments have room). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class PlayerCommentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void backend() throws Exception {
        // The backend is started once for the whole class; each test signs up its own users.
        BackendCalls.start();
    }

    @Before
    public void playable() {
        Videos.playable();
    }

    @After
    public void close() {
        Videos.close();
    }

    @Test
    public void showsCommentsAtTheirSecondSendsRatesAndScrubs() throws Exception {
        User owner = BackendCalls.signUp("maker");
        User alice = BackendCalls.signUp("alice");
        User viewer = BackendCalls.signUp("watcher");
        // Only the viewer is validated, so the player opens as the viewer and not as the video's
        // owner.
        new UserData(app).validate(app, viewer);
        long id = Videos.publish(owner, "talk", "");
        CommentService comments = ServiceBuilder.build(CommentService.class);
        BackendCalls.call(comments.publish(id, alice.getHash(), "first!", 1), Error.class);

        PlayerActivity player = Videos.open(id, viewer);
        final RecyclerView list = player.findViewById(R.id.comment_recycler_view);
        final View form = player.findViewById(R.id.comment_form_view);
        // The comment published before opening appears as "username: text" in the comment list,
        // next to a visible comment form.
        Videos.until(() -> row(list, alice.getUsername() + ": first!") != null && form.getVisibility() == View.VISIBLE);

        ((EditText) player.findViewById(R.id.edit_text)).setText("nice");
        player.findViewById(R.id.send).performClick();
        Videos.until(() -> row(list, viewer.getUsername() + ": nice") != null);

        // a tap on the comments is a heart at the playing second
        touch(list, MotionEvent.ACTION_DOWN, 10);
        touch(list, MotionEvent.ACTION_UP, 10);
        // The query over seconds 0 to 10 returns one hearts page, so the tap was recorded at
        // second 10 or earlier.
        Videos.until(() -> BackendCalls.call(comments.getHearts(id, 0, 10), HeartsPage[].class).length == 1);

        // the author's profile
        row(list, alice.getUsername() + ": first!").performClick();
        Videos.until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog profile = ShadowDialog.getLatestDialog();
        assertEquals(alice.getUsername(), ((TextView) profile.findViewById(R.id.username)).getText().toString());
        profile.dismiss();

        // a long press shows the timeline with the hearts chart; a drag over half its width seeks to the middle
        View spacer = player.findViewById(R.id.spacer);
        // A long press on the spacer shows the timeline with its chart of hearts.
        spacer.performLongClick();
        final ViewGroup timeline = player.findViewById(R.id.timeline_layout);
        Videos.until(() -> timeline.findViewById(R.id.chart_view) != null);
        // The timeline shows a 30 s duration, so half its width means 15 s.
        assertEquals("00:30", ((TextView) timeline.findViewById(R.id.duration)).getText().toString());
        touch(spacer, MotionEvent.ACTION_DOWN, 0);
        // The drag ends at half the timeline's width, the 15 s point.
        touch(spacer, MotionEvent.ACTION_MOVE, timeline.getWidth() / 2);
        touch(spacer, MotionEvent.ACTION_UP, timeline.getWidth() / 2);
        // The timeline hides as soon as the finger is lifted.
        assertEquals(View.GONE, timeline.getVisibility());
        final IjkVideoView video = Videos.shown(player.findViewById(R.id.content)).get(0);
        // Playback must reach the seeked 15000 ms but stay below 20000 ms, which shows the seek
        // went to the middle and not to the end.
        Videos.until(() -> video.getCurrentPosition() >= 15000);
        assertTrue(video.getCurrentPosition() < 20000);
    }

    @Test
    public void theCreatorAllowsVoiceRecordsAndPlaysItAndBlocks() throws Exception {
        User owner = BackendCalls.signUp("creator");
        User bob = BackendCalls.signUp("bob");
        new UserData(app).validate(app, owner);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        long id = Videos.publish(owner, "mine", "");
        BackendCalls.call(ServiceBuilder.build(CommentService.class).publish(id, bob.getHash(), "hi", 1), Error.class);
        // The counter is set up before the player opens, so ticks from playing the voice comment
        // are caught.
        final AtomicInteger ticks = Videos.count("ACTION_TIMER_UPDATE");

        PlayerActivity player = Videos.open(id, owner);
        final RecyclerView list = player.findViewById(R.id.comment_recycler_view);
        final View form = player.findViewById(R.id.comment_form_view);
        final String hi = bob.getUsername() + ": hi";
        Videos.until(() -> row(list, hi) != null && form.getVisibility() == View.VISIBLE);

        // the creator's sheet for bob's comment: voice allowed
        row(list, hi).performClick();
        Videos.until(() -> ShadowDialog.getLatestDialog() != null);
        Button voice = ShadowDialog.getLatestDialog().findViewById(R.id.voicePermission);
        // The commenter starts without voice permission, so the sheet offers to allow it.
        assertEquals(app.getString(R.string.allow_voice_messages), voice.getText().toString());
        voice.performClick();
        HashMap<String, String> mine = new HashMap<>();
        mine.put("red", owner.getHash());
        // The policy list queried with the owner's hash names the commenter once the permission
        // has reached the server.
        Videos.until(() -> ServiceBuilder.build(VoiceMessagePolicyService.class).list(mine).execute().body()
                .string().contains(bob.getUsername()));

        // a voice comment recorded while held (the recorder's file written as the device would) and uploaded
        ViewGroup audio = player.findViewById(R.id.audio_control);
        // The press lands at the far right edge of the audio control, one pixel inside its width.
        touch(audio, MotionEvent.ACTION_DOWN, audio.getWidth() - 1);
        byte[] recorded = "voice bytes".getBytes();
        // The recording is written at the recorder's path while the press is held.
        Files.write(player.getFileStreamPath("voice_message.m4a").toPath(), recorded);
        // Holding for 2100 ms passes the 2 s minimum, so the release uploads the recording.
        Thread.sleep(2100);
        touch(audio, MotionEvent.ACTION_UP, audio.getWidth() - 1);
        Videos.until(() -> voiceRow(list) != null);

        // a tap plays it: downloaded, then played with the time left ticking
        voiceRow(list).findViewById(R.id.balloon).performClick();
        Intent download = shadowOf(app).getNextStartedService();
        while (download.getComponent() == null) download = shadowOf(app).getNextStartedService();
        // The download service is run here directly on the test thread.
        Robolectric.buildIntentService(AudioDownloadService.class, download).create().handleIntent();
        // The local file name is the URL's last segment; for ".../files/x.m4a" it is "x.m4a".
        String name = download.getStringExtra("AUDIO_URL").replaceAll(".*/", "");
        // The downloaded file holds exactly the bytes that were recorded, so the upload and
        // download round trip is checked.
        assertArrayEquals(recorded, Files.readAllBytes(player.getFileStreamPath(name).toPath()));
        Videos.until(() -> ticks.get() > 0);

        // blocked: his comments leave the list
        final Dialog allowed = ShadowDialog.getLatestDialog();
        row(list, hi).performClick();
        Videos.until(() -> ShadowDialog.getLatestDialog() != allowed);
        // After allowing, the same button now offers to disallow voice messages.
        assertEquals(app.getString(R.string.disallow_voice_messages),
                ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.voicePermission)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.block).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Once the commenter is blocked, his comment row disappears from the list.
        Videos.until(() -> row(list, hi) == null);
    }

    private static View voiceRow(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // The first laid-out row that contains an audio view is taken as the voice message;
            // the method returns null until one is bound.
            if (list.getChildAt(i).findViewById(R.id.audioView) != null) return list.getChildAt(i);
        }
        return null;
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // The y position is fixed at 2 px, so only x varies between calls.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, 2, 0);
        view.dispatchTouchEvent(event);
        // Each event is recycled after it has been dispatched.
        event.recycle();
    }

    /** The row of the list showing the text. */
    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView shown = list.getChildAt(i).findViewById(R.id.text);
            // Only an exact match on the row's text view counts; rows not yet laid out are not
            // found, so callers wait with Videos.until.
            if (shown != null && shown.getText().toString().equals(text)) return list.getChildAt(i);
        }
        return null;
    }
}
