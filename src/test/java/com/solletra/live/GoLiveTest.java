/*
 * Covers going live with the phone camera from Home: entering a tag, the location toggle,
 * switching camera and publishing to the ingest. While a second user comments and rates, the
 * on-air overlay must show the counters and the comment, and after stopping, the summary. A second
 * test publishes with a hash the server rejects and checks the toast, the ingest count and the
 * missing start broadcast. New ingest connections are counted by reading
 * BackendServer.start().ingestConnections() before and after.
 */
package com.solletra.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.solletra.BackendCalls;
import com.solletra.R;
import com.solletra.comments.CommentService;
import com.solletra.core.Error;
import com.solletra.core.ServiceBuilder;
import com.solletra.core.User;
import com.solletra.core.video.PlayerService;
import com.solletra.core.video.VideoInfo;

import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Going live with the phone camera from Home, the on-air overlay, and stopping. */
@RunWith(RobolectricTestRunner.class)
public class GoLiveTest {

    @BeforeClass
    public static void backend() throws IOException {
        BackendCalls.start();
    }

    @Test
    public void goesLiveShowsTheAudienceAndStops() throws IOException {
        OnAir live = new OnAir("host");
        TextView tag = (TextView) live.view(R.id.tagText);
        tag.setText("city");
        // IME_ACTION_DONE commits the typed text as a tag, later read back as the live's first
        // tag.
        tag.onEditorAction(EditorInfo.IME_ACTION_DONE);
        CompoundButton location = (CompoundButton) live.view(R.id.location);
        location.performClick();
        assertFalse("no fix yet: the toggle goes back off", location.isChecked());
        // Cleared so that the READY_TO_STREAM left over from the constructor cannot satisfy the
        // wait that follows the camera switch.
        live.seen.clear();
        live.view(R.id.switch_camera).performClick();
        live.await("READY_TO_STREAM");
        // Phone sets up cameras 0 and 1; after the switch the last one opened is id 1.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        int connections = BackendServer.start().ingestConnections();
        long idLive = live.publish("Evening walk");
        // Publishing must open exactly one new ingest connection.
        assertEquals("the stream goes to the ingest", connections + 1, BackendServer.start().ingestConnections());
        String hash = live.user.getHash();
        VideoInfo info = ServiceBuilder.build(PlayerService.class).get(String.valueOf(idLive), hash).blockingFirst();
        assertTrue(info.isLive());
        assertEquals("Evening walk", info.getTitle());
        assertEquals("city", info.getTags()[0]);
        assertEquals("the rotation was pushed", 1, info.getRotations().length);

        User viewer = BackendCalls.signUp("viewer");
        CommentService comments = ServiceBuilder.build(CommentService.class);
        // The comment and the rating go through the backend, not the UI, so they reach the overlay
        // only from the server side.
        BackendCalls.call(comments.publish(idLive, viewer.getHash(), "Hello", 0), Error.class);
        BackendCalls.call(comments.rate(idLive, viewer.getHash(), 0, 0, 0), Error.class);
        OnAir.idle(300);
        // Besides real-time idling, the looper clock jumps 6 s ahead so delayed posts get their
        // turn; the elapsed time must still start with 0:00:0, under ten seconds.
        ShadowLooper.idleMainLooper(6, java.util.concurrent.TimeUnit.SECONDS);
        OnAir.idle(600);
        assertEquals(1, ((RecyclerView) live.view(R.id.listComments)).getAdapter().getItemCount());
        assertEquals("1", ((TextView) live.view(R.id.heartsCount)).getText().toString());
        // One comment, one heart from the rating and one viewer, so each count reads 1.
        assertEquals("1", ((TextView) live.view(R.id.viewCount)).getText().toString());
        assertEquals(View.VISIBLE, live.view(R.id.elapsedTime).getVisibility());
        assertTrue(((TextView) live.view(R.id.elapsedTime)).getText().toString().startsWith("0:00:0"));

        // Stopping shows the end summary, whose like and view counts repeat the totals;
        // BROADCAST_LIVE_ENDED must follow.
        live.view(R.id.stopLive).performClick();
        OnAir.idle(300);
        assertEquals("1", ((TextView) live.view(R.id.like_count)).getText().toString());
        assertEquals("1", ((TextView) live.view(R.id.views_count)).getText().toString());
        live.await("BROADCAST_LIVE_ENDED");
        live.close();
    }

    /** An error path: a publish the server refuses (here a session it no longer knows) shows its error, streams nothing. */
    @Test
    public void publishAnsweredWithAnErrorShowsItAndStreamsNothing() throws IOException {
        User user = BackendCalls.signUp("stale");
        // The screen opens with a hash the backend does not know.
        user.setHash("expired");
        OnAir live = new OnAir(user);
        int connections = BackendServer.start().ingestConnections();
        ((TextView) live.view(R.id.title)).setText("Nobody sees this");
        live.view(R.id.btnPublish).performClick();
        // A failure sends no broadcast to wait for, so a fixed 4 s of looper time lets the publish
        // call answer before the toast is read.
        OnAir.idle(4000);
        assertEquals("INVALID_HASH", ShadowToast.getTextOfLatestToast());
        // An unchanged ingest count and no BROADCAST_STARTED show that nothing was streamed.
        assertEquals(connections, BackendServer.start().ingestConnections());
        assertFalse(live.seen.contains("BROADCAST_STARTED"));
        live.close();
    }
}
