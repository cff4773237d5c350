/*
 * Covers the guest's side of a debate. Before each test, the host publishes a live and invites the
 * guest through the services, Phone.setUp runs, and the guest is stored as the signed-in user. A
 * receiver also records the awaited local broadcasts into seen. open() starts HomeActivity for the
 * guest and calls DebateManager.open. It checks that the resulting START_DEBATE intent resolves to
 * DebateLiveActivity, then builds that activity from the intent. Three cases follow: the guest
 * streams and stops, the host stops the live, or the invitation is cancelled before opening. The
 * last two must show the stream-ended dialog.
 */
package com.solletra.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solletra.BackendCalls;
import com.solletra.HomeActivity;
import com.solletra.R;
import com.solletra.core.DebateManager;
import com.solletra.core.Error;
import com.solletra.core.ServiceBuilder;
import com.solletra.core.User;
import com.solletra.core.UserData;
import com.solletra.live.invite.InviteService;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;

/**
 * An invited user opens the debate as the chat's debate row does (DebateManager.open): their
 * camera goes to the ingest, the host's stream plays, stop ends their part; the host's end (type 3)
 * or an invitation no longer open (LIVE_ENDED) shows that the stream ended.
 */
@RunWith(RobolectricTestRunner.class)
public class DebateGuestTest {

    /**
     * The application context, shared by UserData, the broadcast manager and the string lookups.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private User host;
    private User guest;
    /**
     * The id returned by publish; invite, stopStream and DebateManager.open all take it.
     */
    private long idLive;

    @BeforeClass
    public static void backend() throws IOException {
        BackendCalls.start();
    }

    /** The broadcasts seen of those the test waits for. */
    private final Set<String> seen = new HashSet<>();

    /** The host is on air (from their own phone) and invites the guest. */
    @Before
    public void hostInvites() throws IOException {
        host = BackendCalls.signUp("host");
        guest = BackendCalls.signUp("guest");
        HashMap<String, String> live = new HashMap<>();
        live.put("idHash", host.getHash());
        live.put("title", "Open debate");
        // publish takes a map holding the host's hash and a title; the id of the response becomes
        // idLive.
        idLive = BackendCalls.call(ServiceBuilder.build(LiveService.class).publish(live), LiveResponse.class).getId();
        BackendCalls.call(ServiceBuilder.build(InviteService.class)
                .invite(String.valueOf(guest.getIdUser()), host.getHash(), "pop", String.valueOf(idLive)), Error.class);
        Phone.setUp();
        // Stores the guest as the signed-in user, so the activities built later run as the guest.
        new UserData(context).validate(context, guest);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                seen.add(intent.getAction());
            }
        };
        // Only these three actions are recorded. Since seen is a set, repeats count once, and it
        // only tells whether an action has arrived.
        for (String action : new String[]{"BROADCAST_NEW_VIEWER", "BROADCAST_LIVE_ENDED", "BROADCAST_LIVE_DEBATER_ENDED"}) {
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(action));
        }
    }

    private void await(String action) {
        // At most 500 rounds of OnAir.idle(20). The assertion message is the action, so a failure
        // names the broadcast that never came.
        for (int i = 0; i < 500 && !seen.contains(action); i++) {
            OnAir.idle(20);
        }
        assertTrue(action, seen.contains(action));
    }

    @Test
    public void guestStreamsBesideTheHostAndStops() throws IOException {
        // The count is taken before opening. As the message below says, opening adds two ingest
        // connections: the speed test and the guest's stream.
        int connections = BackendServer.start().ingestConnections();
        ActivityController<DebateLiveActivity> debate = open();
        await("BROADCAST_NEW_VIEWER");
        // At most 200 rounds of 50, stopping as soon as the two extra connections are there.
        for (int i = 0; i < 200 && BackendServer.start().ingestConnections() < connections + 2; i++) {
            OnAir.idle(50);
        }
        assertEquals("speed test and the guest's stream", connections + 2, BackendServer.start().ingestConnections());
        assertEquals(host.getUsername(), ((TextView) debate.get().findViewById(R.id.hostUsername)).getText().toString());
        // The host's stream plays in an IjkVideoView, the first child of hostView.
        assertTrue(((ViewGroup) debate.get().findViewById(R.id.hostView)).getChildAt(0) instanceof IjkVideoView);

        debate.get().findViewById(R.id.stopStreaming).performClick();
        // The click finishes the activity at once, but the debater-ended broadcast may come later,
        // hence the wait.
        assertTrue(debate.get().isFinishing());
        await("BROADCAST_LIVE_DEBATER_ENDED");
        debate.pause().stop().destroy();
    }

    @Test
    public void hostEndingShowsTheStreamEnded() throws IOException {
        ActivityController<DebateLiveActivity> debate = open();
        await("BROADCAST_NEW_VIEWER");
        // The host stops the live through the service, not through any screen; the guest learns of
        // it only through the broadcast.
        BackendCalls.call(ServiceBuilder.build(LiveService.class).stopStream(host.getHash(), idLive), Error.class);
        await("BROADCAST_LIVE_ENDED");
        // The last dialog shown must carry the stream_ended title, and its positive button
        // finishes the activity.
        AlertDialog ended = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.stream_ended), ((TextView) ended.findViewById(R.id.alertTitle)).getText().toString());
        ended.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        OnAir.idle(100);
        assertTrue(debate.get().isFinishing());
        debate.pause().stop().destroy();
    }

    @Test
    public void withdrawnInvitationShowsTheStreamEnded() throws IOException {
        // Cancelled before the activity opens, so the invitation is no longer open when the
        // activity checks it. No broadcast is awaited, only 500 ms of idling.
        BackendCalls.call(ServiceBuilder.build(InviteService.class).cancel(String.valueOf(guest.getIdUser()), host.getHash()),
                Error.class);
        ActivityController<DebateLiveActivity> debate = open();
        OnAir.idle(500);
        AlertDialog ended = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.stream_ended), ((TextView) ended.findViewById(R.id.alertTitle)).getText().toString());
        debate.pause().stop().destroy();
    }

    /**
     * DebateManager.open from an activity (the chat's, reached from Home): its implicit intent,
     * resolved by the manifest, starts DebateLiveActivity.
     */
    private ActivityController<DebateLiveActivity> open() {
        // setup takes HomeActivity through create, start and resume, so it can start activities.
        // Its hash extra is the guest's.
        HomeActivity caller = Robolectric.buildActivity(HomeActivity.class,
                new Intent(context, HomeActivity.class).putExtra("hash", guest.getHash())).setup().get();
        DebateManager.open(caller, idLive);
        // Takes the intent that DebateManager.open started from the caller.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals("START_DEBATE", intent.getAction());
        // Resolving through the package manager proves the manifest declares START_DEBATE for
        // DebateLiveActivity.
        assertEquals(DebateLiveActivity.class.getName(),
                context.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        // Built from the same intent, so the activity gets whatever DebateManager.open put into
        // it.
        return Robolectric.buildActivity(DebateLiveActivity.class, intent).setup();
    }
}
