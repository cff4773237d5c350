/*
 * Goes on air as a host, then acts as a viewer through the backend and checks each effect on the
 * host's comment list. The viewer opens the live, comments and uploads a voice clip. Tapping a
 * comment row opens a bottom sheet, where the host allows voice messages and later blocks the
 * viewer. The voice row starts AudioDownloadService, run here by hand, and playback counts the
 * row's remaining time down. openSheet is the shared step that taps a row and finds its sheet.
 */
package com.solletra.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import com.solletra.BackendCalls;
import com.solletra.R;
import com.solletra.comments.CommentBottomSheetDialogFragment;
import com.solletra.comments.CommentService;
import com.solletra.core.BaseAdapter;
import com.solletra.core.CommentItem;
import com.solletra.core.Error;
import com.solletra.core.ServiceBuilder;
import com.solletra.core.User;
import com.solletra.core.audio.AudioDownloadService;
import com.solletra.core.audio.AudioService;
import com.solletra.core.video.PlayerService;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The live socket's events on the on-air screen; a viewer's comment opens the sheet that allows
 * their voice and blocks them; their voice comment plays.
 */
@RunWith(RobolectricTestRunner.class)
public class OnAirInteractionTest {

    @BeforeClass
    public static void backend() throws IOException {
        BackendCalls.start();
    }

    @Test
    public void commentSheetAllowsVoiceThatPlaysAndBlocks() throws IOException {
        OnAir live = new OnAir("host");
        long idLive = live.publish("Questions welcome");
        User viewer = BackendCalls.signUp("asker");
        // Opening the live as the viewer adds a joined entry to the host's list ahead of the
        // comment.
        ServiceBuilder.build(PlayerService.class).get(String.valueOf(idLive), viewer.getHash()).blockingFirst();
        CommentService comments = ServiceBuilder.build(CommentService.class);
        BackendCalls.call(comments.publish(idLive, viewer.getHash(), "Can I speak?", 0), Error.class);
        OnAir.idle(300);
        RecyclerView list = (RecyclerView) live.view(R.id.listComments);
        BaseAdapter<?> adapter = (BaseAdapter<?>) list.getAdapter();
        // Newest first: the comment sits at position 0 and the joined notice at 1.
        assertEquals(2, adapter.getItemCount());
        CommentItem joined = (CommentItem) adapter.get(1);
        assertEquals(viewer.getUsername() + " joined", joined.getText());
        // The joined item's id begins with the viewer's numeric user id.
        assertTrue(joined.getIdComment().startsWith(String.valueOf(viewer.getIdUser())));

        Button voice = (Button) openSheet(live, list, 0).getDialog().findViewById(R.id.voicePermission);
        assertEquals(live.context.getString(R.string.allow_voice_messages), voice.getText().toString());
        voice.performClick();
        OnAir.idle(300);
        // The voice upload is a multipart call built by hand: the file part plus the viewer hash,
        // the live id and the text 30. Three bytes serve as the clip because Phone's player
        // reports any source as 30 s long.
        RequestBody hash = RequestBody.create(MediaType.parse("text/plain"), viewer.getHash());
        RequestBody idm = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(idLive));
        RequestBody clip = RequestBody.create(MediaType.parse("audio/mp4"), new byte[]{1, 2, 3});
        BackendCalls.call(ServiceBuilder.buildUpload(AudioService.class).upload(
                MultipartBody.Part.createFormData("file", "question.m4a", clip), hash, idm,
                RequestBody.create(MediaType.parse("text/plain"), "30")), Error.class);
        OnAir.idle(300);
        // After the upload the voice comment is the newest row, at position 0.
        CommentItem question = (CommentItem) adapter.get(0);
        assertEquals("the voice comment was let through", 1, question.getType());

        // The loop keeps the last started intent that carries AUDIO_URL; if none does, download
        // stays null and the next line throws.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.balloon).performClick();
        Intent download = null;
        for (Intent started : shadowOf(live.activity.getApplication()).getAllStartedServices()) {
            if (started.hasExtra("AUDIO_URL")) download = started;
        }
        assertEquals(AudioDownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals(question.getMediaUrl(), download.getStringExtra("AUDIO_URL"));
        // The intent service does not run on its own here, so it is built and handleIntent is
        // called directly with the started intent.
        Robolectric.buildIntentService(AudioDownloadService.class, download).create().handleIntent();
        OnAir.idle(100);
        // The 5 s jump in looper time lets work posted after the download run; the following 1.1 s
        // of real time is what the countdown measures.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        OnAir.idle(1100);
        // 30 s long: after about a second of playing the row shows less (how much less depends on
        // the machine's pace)
        String left = ((CommentItem) adapter.get(0)).getCurrentTime();
        // The values compare as mm:ss text, so anything strictly between 00:20 and 00:30 passes,
        // for example 00:29.
        assertTrue("the row counts down as it plays: " + left, left.compareTo("00:30") < 0 && left.compareTo("00:20") > 0);

        // Row 1 is now the earlier text comment. Its sheet's block button asks for confirmation in
        // an AlertDialog, accepted with the positive button.
        openSheet(live, list, 1).getDialog().findViewById(R.id.block).performClick();
        OnAir.idle(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        OnAir.idle(300);
        // The block is checked through the backend: a new comment from the viewer comes back with
        // the error BLOCKED.
        assertEquals("BLOCKED", BackendCalls.call(comments.publish(idLive, viewer.getHash(), "Hello?", 0), Error.class).getError());
        live.close();
    }

    /** Taps the comment row at that position; returns the sheet it opened. */
    private static BottomSheetDialogFragment openSheet(OnAir live, RecyclerView list, int position) {
        // balloon is the part of a row that takes the tap; the 100 ms idle lets the sheet be
        // added.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.balloon).performClick();
        OnAir.idle(100);
        // The sheet lives in the child manager of the on-air fragment inside CameraFragment's
        // container. It is found by type, and if none matches the test ends with an
        // AssertionError.
        Fragment onAir = live.camera.getChildFragmentManager().findFragmentById(R.id.container);
        for (Fragment f : onAir.getChildFragmentManager().getFragments()) {
            if (f instanceof CommentBottomSheetDialogFragment) return (BottomSheetDialogFragment) f;
        }
        throw new AssertionError("no comment sheet");
    }
}
