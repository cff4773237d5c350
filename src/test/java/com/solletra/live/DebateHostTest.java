/*
 * Drives a host through a debate against the running backend. After following the guest, the host
 * opens the invite dialog and picks the guest from its list. The backend's initDebate for that
 * live makes the guest's stream appear as a picture-in-picture panel, and the drop button hides it
 * again. OnAir supplies the signed-in LiveActivity, the publish step and the looper pacing.
 */
package com.solletra.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solletra.BackendCalls;
import com.solletra.R;
import com.solletra.core.ServiceBuilder;
import com.solletra.core.User;
import com.solletra.profile.ProfileService;

import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;

/** The host invites someone they follow, the guest's stream shows in the corner, the host drops them. */
@RunWith(RobolectricTestRunner.class)
public class DebateHostTest {

    @BeforeClass
    public static void backend() throws IOException {
        // Runs once before the class's tests, so the tests can sign users up and call services.
        BackendCalls.start();
    }

    @Test
    public void invitedGuestShowsPictureInPictureUntilDropped() throws IOException {
        User host = BackendCalls.signUp("host");
        User guest = BackendCalls.signUp("guest");
        // The follow is made before the screen opens, and row 0 of the invite list is then
        // expected to be this guest.
        ServiceBuilder.build(ProfileService.class).follow(host.getHash(), guest.getIdUser()).blockingFirst();
        OnAir live = new OnAir(host);
        // Returns only after BROADCAST_STARTED and BROADCAST_NEW_VIEWER were seen; idLive is later
        // passed to initDebate.
        long idLive = live.publish("Debate night");

        live.view(R.id.invite).performClick();
        OnAir.idle(100);
        // The invite dialog hangs off the on-air fragment held in CameraFragment's own container,
        // two child managers below the activity, under the tag fragment_edit_name.
        Fragment onAir = live.camera.getChildFragmentManager().findFragmentById(R.id.container);
        DialogFragment invite = (DialogFragment) onAir.getChildFragmentManager().findFragmentByTag("fragment_edit_name");
        RecyclerView users = invite.getView().findViewById(R.id.invite_list);
        // The list fills from a network answer, so this polls up to 100 times 50 ms, about 5 s; if
        // row 0 is never bound, the next line throws NullPointerException.
        for (int i = 0; i < 100 && users.findViewHolderForAdapterPosition(0) == null; i++) {
            OnAir.idle(50);
        }
        View row = users.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(guest.getUsername(), ((TextView) row.findViewById(R.id.guest_username)).getText().toString());
        row.performClick();
        OnAir.idle(300);
        assertEquals(guest.getUsername(), ((TextView) live.view(R.id.guestUsername)).getText().toString());

        // The guest side is played by calling initDebate directly with the guest's hash; a
        // non-null url in the answer shows the invitation existed.
        LiveResponse joined = BackendCalls.call(ServiceBuilder.build(LiveService.class).initDebate(idLive, guest.getHash()),
                LiveResponse.class);
        assertTrue("the invitation was sent", joined.getUrl() != null);
        OnAir.idle(300);
        ViewGroup pip = (ViewGroup) live.view(R.id.guest);
        assertEquals(View.VISIBLE, pip.getVisibility());
        // The video view is expected as the panel's last child.
        assertTrue(pip.getChildAt(pip.getChildCount() - 1) instanceof IjkVideoView);
        assertEquals(live.context.getString(R.string.connecting), ((TextView) live.view(R.id.guestStatus)).getText().toString());

        // Dropping must make the panel GONE, not just INVISIBLE, and switch the status to the
        // disconnected string.
        live.view(R.id.dropGuest).performClick();
        OnAir.idle(300);
        assertEquals(View.GONE, pip.getVisibility());
        assertEquals("the guest's stream was ended (type 15)", live.context.getString(R.string.disconnected),
                ((TextView) live.view(R.id.guestStatus)).getText().toString());
        live.close();
    }
}
