/*
 * Checks, under Robolectric against the backend started once for the class, that a signed-up
 * user's device registers its instance token with the server and that incoming messages become
 * notifications whose intents open the right screens. Everything is driven from the test thread.
 * until polls a condition while idling the main looper. push sends the broadcast a GCM receive
 * delivers and runs the started GcmIntentService by hand. profile searches nested fragment
 * managers. The single test runs its steps in order: registration, then a type 6 push, a type 20
 * push and a push of another type.
 */
package com.solletra.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.solletra.PlayServicesOnDevice;
import com.solletra.BackendCalls;
import com.solletra.HomeActivity;
import com.solletra.R;
import com.solletra.core.User;
import com.solletra.core.UserData;
import com.solletra.player.PlayerActivity;
import com.solletra.player.Videos;
import com.solletra.profile.other.OtherProfileFragment;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** The device id registered with the server, and pushes turned into notifications. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * BackendCalls.start runs once before the test signs users up and calls the server through
     * BackendCalls.
     */
    @BeforeClass
    public static void backend() throws Exception {
        BackendCalls.start();
    }

    /**
     * The Robolectric application, used as the Context for system services, broadcasts,
     * preferences and the services under test.
     */
    private final Application context = RuntimeEnvironment.getApplication();

    /**
     * Polls for up to ten seconds. Each round that finds the condition false idles the main
     * looper, so posted work and callbacks run, then sleeps 10 ms. The final assertTrue evaluates
     * the condition once more, so one that turns true right at the deadline still passes.
     */
    private static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("not in time", condition.call());
    }

    /** A GCM message as the receiver gets it; GcmIntentService handles what the receiver starts. */
    private Notification push(String type, String idMedia, String idUser, String username) throws Exception {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The count before the broadcast tells whether this push added a notification; if it did,
        // the new one sits at index before.
        int before = shadowOf(manager).size();
        // The action and category are what the app's GCM receiver listens for, so it takes this
        // broadcast as an incoming message; the extras carry the message fields.
        context.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.solletra")
                .putExtra("type", type).putExtra("id_media", idMedia).putExtra("id_user", idUser)
                .putExtra("username", username).putExtra("title", "Live now"));
        // Idling delivers the broadcast, whose receiver starts a service; Robolectric only records
        // that start instead of running it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        // Drains the recorded service starts until the one aimed at GcmIntentService, skipping any
        // others started meanwhile.
        do {
            started = shadowOf(context).getNextStartedService();
        } while (!new ComponentName(context, GcmIntentService.class).equals(started.getComponent()));
        // The service is created with that intent and onHandleIntent is called directly on the
        // test thread, so the notification already exists when the next line looks.
        Robolectric.buildService(GcmIntentService.class, started).create().get().onHandleIntent(started);
        // Null when the count did not grow, which is how the last check of the test sees that a
        // type shows nothing.
        return shadowOf(manager).size() == before ? null : shadowOf(manager).getAllNotifications().get(before);
    }

    /** The other user's profile among the fragments, or null. */
    private static Fragment profile(FragmentManager manager) {
        // Depth-first: a fragment that is not the profile has its child fragment manager searched
        // before its next sibling, so a profile nested inside a container fragment is found too.
        for (Fragment fragment : manager.getFragments()) {
            Fragment found = fragment instanceof OtherProfileFragment ? fragment : profile(fragment.getChildFragmentManager());
            if (found != null) return found;
        }
        return null;
    }

    @Test
    @Config(shadows = PlayServicesOnDevice.class, instrumentedPackages = "com.google.android.gms.common")
    public void registersTheDeviceIdAndShowsPushes() throws Exception {
        User user = BackendCalls.signUp("push");
        // The user is validated before the registration service is created; the follower signed up
        // next is the subject of the later pushes.
        new UserData(context).validate(context, user);
        User follower = BackendCalls.signUp("follower");

        // registration runs on a thread of its own; the server's answer stops the service
        GoogleIdService registration = Robolectric.buildService(GoogleIdService.class).create().get();
        // The service's private preferences file, where the token is expected under
        // registration_id.
        SharedPreferences stored = context.getSharedPreferences("GoogleIdService", Context.MODE_PRIVATE);
        // Both conditions are needed: stopping itself marks that the server answered, and the
        // stored key marks that the token was kept locally.
        until(() -> shadowOf(registration).isStoppedBySelf() && stored.contains("registration_id"));
        // Asking InstanceID again for the same sender and scope, under the PlayServicesOnDevice
        // shadow, gives the token the stored value is compared with.
        String token = InstanceID.getInstance(context).getToken(context.getString(R.string.gcm_defaultSenderId),
                GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
        assertEquals(token, stored.getString("registration_id", ""));
        // The server's acceptance is seen only through the log: any log line whose message is
        // exactly "success: OK" counts.
        boolean accepted = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            accepted |= "success: OK".equals(item.msg);
        }
        assertTrue("the server took the device id", accepted);

        // type 6 opens the player on the video, which shows its title
        String published = String.valueOf(Videos.publish(follower, "new clip", "#push"));
        Notification video = push("6", published, "7", "ann");
        // The notification's title is the username extra ("ann"), not the title extra ("Live
        // now").
        assertEquals("ann", shadowOf(video).getContentTitle());
        Intent player = shadowOf(video.contentIntent).getSavedIntent();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(published, player.getStringExtra("ID"));
        // setup() takes the activity through create, start and resume; the title is filled in
        // later, hence the until.
        TextView title = Robolectric.buildActivity(PlayerActivity.class, player).setup().get().findViewById(R.id.title);
        until(() -> "new clip".equals(title.getText().toString()));

        // type 20 opens the follower's profile over home
        String id = String.valueOf(follower.getIdUser());
        // For this type both id extras carry the follower's id.
        Notification follow = push("20", id, id, follower.getUsername());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                shadowOf(follow.contentIntent).getSavedIntent()).setup().get();
        // Idled so fragment transactions committed while home starts are executed before the
        // profile is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> shown = new ArrayList<>();
        // A null from profile would make this line throw and fail the test.
        profile(home.getSupportFragmentManager()).getView().findViewsWithText(shown, follower.getUsername(),
                View.FIND_VIEWS_WITH_TEXT);
        assertTrue(follower.getUsername() + " shown", !shown.isEmpty());

        // other types show nothing
        assertEquals(null, push("3", "42", "7", "ann"));
    }
}
