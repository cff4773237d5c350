/*
 * Starts a live for one user through LiveService, opens a WebSocketHelper on that live's id, and
 * checks through LocalBroadcastManager that socket events arrive as local broadcasts. A viewer
 * count comes first, then a comment posted by a second user through CommentService. Each broadcast
 * is captured in an AtomicReference that BackendCalls.waitFor reads, so the receivers and the test
 * share only those references.
 */
package com.solletra.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.solletra.BackendCalls;
import com.solletra.comments.CommentService;
import com.solletra.core.CommentItem;
import com.solletra.core.Error;
import com.solletra.core.ServiceBuilder;
import com.solletra.core.User;
import com.solletra.live.LiveResponse;
import com.solletra.live.LiveService;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The live media websocket: a comment sent on a live reaches WebSocketHelper's local broadcast. */
@RunWith(RobolectricTestRunner.class)
public class WebSocketHelperTest {

    @BeforeClass
    public static void backend() throws IOException {
        BackendCalls.start();
    }

    @Test
    public void aCommentOnTheLiveArrivesAsALocalBroadcast() throws IOException {
        User host = BackendCalls.signUp("host");
        User viewer = BackendCalls.signUp("viewer");
        HashMap<String, String> live = new HashMap<>();
        live.put("idHash", host.getHash());
        live.put("title", "on air");
        // The live's id from this response names both the socket the helper opens and the media
        // the comment is posted on.
        LiveResponse started = BackendCalls.call(ServiceBuilder.build(LiveService.class).publish(live), LiveResponse.class);

        Context context = RuntimeEnvironment.getApplication();
        AtomicReference<Intent> viewers = new AtomicReference<>();
        AtomicReference<Intent> comment = new AtomicReference<>();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(context);
        // Receivers are registered before the helper connects, so an event sent as soon as the
        // socket opens is not missed.
        broadcasts.registerReceiver(receiver(viewers), new IntentFilter("BROADCAST_NEW_VIEWER"));
        broadcasts.registerReceiver(receiver(comment), new IntentFilter("BROADCAST_NEW_COMMENT"));
        WebSocketHelper helper = new WebSocketHelper(String.valueOf(started.getId()), context);
        helper.create();
        // The viewer count comes once the server holds the socket
        assertEquals(1, BackendCalls.waitFor(viewers).getIntExtra("vcnt", 0));

        CommentService comments = ServiceBuilder.build(CommentService.class);
        // The publish call answers with an Error body whose isOk marks success.
        assertTrue(BackendCalls.call(comments.publish(started.getId(), viewer.getHash(), "hello", 0), Error.class).isOk());
        CommentItem item = BackendCalls.waitFor(comment).getParcelableExtra("COMMENT");
        assertEquals("hello", item.getText());
        assertEquals(viewer.getIdUser(), item.getIdUser());
        // Closing the socket at the end keeps it from outliving the test.
        helper.onDestroy();
    }

    /**
     * Keeps only the latest intent; an earlier broadcast of the same action is overwritten.
     */
    private static BroadcastReceiver receiver(final AtomicReference<Intent> into) {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                into.set(intent);
            }
        };
    }
}
