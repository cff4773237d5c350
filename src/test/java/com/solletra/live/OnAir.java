package com.solletra.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.solletra.BackendCalls;
import com.solletra.HomeActivity;
import com.solletra.R;
import com.solletra.core.User;
import com.solletra.core.UserData;

import java.io.IOException;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * A signed-in user on the phone of Phone goes from Home's live button to LiveActivity, whose
 * publisher is ready (speed test done); publish() goes on air as the creation page does.
 */
final class OnAir {

    final Context context = RuntimeEnvironment.getApplication();
    final User user;
    final ActivityController<LiveActivity> controller;
    final LiveActivity activity;
    final CameraFragment camera;
    /** The local broadcasts seen so far. */
    final Set<String> seen = new HashSet<>();

    OnAir(String name) throws IOException {
        this(BackendCalls.signUp(name));
    }

    OnAir(User user) {
        Phone.setUp();
        this.user = user;
        new UserData(context).validate(context, user);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                seen.add(intent.getAction());
            }
        };
        for (String action : new String[]{"READY_TO_STREAM", "BROADCAST_STARTED", "BROADCAST_NEW_VIEWER", "BROADCAST_LIVE_ENDED"}) {
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(action));
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(context, HomeActivity.class).putExtra("hash", user.getHash())).setup().get();
        home.findViewById(R.id.live).performClick();
        Intent live = shadowOf(home).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), live.getComponent().getClassName());
        controller = Robolectric.buildActivity(LiveActivity.class, live).setup();
        activity = controller.get();
        camera = (CameraFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        await("READY_TO_STREAM");
    }

    /**
     * Title typed, publish tapped (after the main looper ran, as between two taps: ButterKnife drops
     * a tap until the one before it is done); returns once the stream runs and the live's socket is open.
     */
    long publish(String title) {
        ((TextView) view(R.id.title)).setText(title);
        idle(100);
        view(R.id.btnPublish).performClick();
        await("BROADCAST_STARTED");
        await("BROADCAST_NEW_VIEWER");
        return camera.getIdLive();
    }

    View view(int id) {
        return activity.findViewById(id);
    }

    void await(String action) {
        for (int i = 0; i < 1000 && !seen.contains(action); i++) {
            idle(20);
        }
        assertTrue(action, seen.contains(action));
    }

    /** Runs the main looper for about that long, its clock keeping pace. */
    static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
    }

    void close() {
        idle(100);
        controller.pause().stop().destroy();
    }
}
