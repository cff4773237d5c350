/*
 * Schedules an event an hour ahead for a new user through VideoService, then picks it on the live
 * screen from the event picker dialog. The creation page must lock the event's title and tags and
 * replace the publish button with the event button. Tapping that button must put a live with the
 * event's title on air. OnAir provides the screen and the broadcast waits.
 */
package com.solletra.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cunoraz.tagview.TagView;
import com.solletra.BackendCalls;
import com.solletra.R;
import com.solletra.core.ServiceBuilder;
import com.solletra.core.User;
import com.solletra.core.video.PlayerService;
import com.solletra.core.video.VideoInfo;
import com.solletra.profile.upload.VideoService;

import java.io.IOException;
import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Going live on a scheduled event picked from the user's events. */
@RunWith(RobolectricTestRunner.class)
public class EventLiveTest {

    @BeforeClass
    public static void backend() throws IOException {
        BackendCalls.start();
    }

    @Test
    public void pickedEventLocksTitleAndTagsAndGoesOnAir() throws IOException {
        User user = BackendCalls.signUp("events");
        HashMap<String, String> event = new HashMap<>();
        event.put("idHash", user.getHash());
        event.put("title", "Concert");
        event.put("tags", "music");
        // stime is epoch milliseconds: now plus 3,600,000 ms, one hour.
        event.put("stime", String.valueOf(System.currentTimeMillis() + 3600000));
        // Success comes back as an error field set to OK; any other value fails the test before
        // the screen is built.
        assertEquals("OK", ServiceBuilder.build(VideoService.class).schedule(event).execute().body().getError());

        OnAir live = new OnAir(user);
        assertEquals("nothing picked, no event to start", View.GONE, live.view(R.id.btnEvent).getVisibility());
        live.view(R.id.pickEvent).performClick();
        OnAir.idle(100);
        // The creation page is reached through the pager's adapter at position 0; the picker
        // dialog is a child of that page, tagged EventPickerDialog.
        LiveCreationFragment creation = (LiveCreationFragment) live.camera.pager.getAdapter()
                .instantiateItem(live.camera.pager, 0);
        DialogFragment picker = (DialogFragment) creation.getChildFragmentManager().findFragmentByTag("EventPickerDialog");
        RecyclerView events = picker.getView().findViewById(R.id.event_list);
        // Polls up to 100 times 50 ms for row 0, since the events load from the backend.
        for (int i = 0; i < 100 && events.findViewHolderForAdapterPosition(0) == null; i++) {
            OnAir.idle(50);
        }
        View row = events.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Concert", ((TextView) row.findViewById(R.id.event_title)).getText().toString());
        row.performClick();

        TextView title = (TextView) live.view(R.id.title);
        assertEquals("Concert", title.getText().toString());
        // A picked event's fields are fixed: the title field is disabled, and its tag, shown with
        // a leading #, cannot be deleted.
        assertFalse(title.isEnabled());
        assertEquals("#music", ((TagView) live.view(R.id.tags)).getTags().get(0).text);
        assertFalse(((TagView) live.view(R.id.tags)).getTags().get(0).isDeletable);
        assertEquals(View.GONE, live.view(R.id.btnPublish).getVisibility());
        assertEquals(View.VISIBLE, live.view(R.id.btnEvent).getVisibility());

        // Only BROADCAST_STARTED is awaited here, unlike OnAir.publish, which also waits for
        // BROADCAST_NEW_VIEWER.
        live.view(R.id.btnEvent).performClick();
        live.await("BROADCAST_STARTED");
        // Since publish was not used, the live id is read from the camera fragment; PlayerService
        // then reports whether that live is on air and under which title.
        VideoInfo info = ServiceBuilder.build(PlayerService.class)
                .get(String.valueOf(live.camera.getIdLive()), user.getHash()).blockingFirst();
        assertTrue("the event itself is on air", info.isLive());
        assertEquals("Concert", info.getTitle());
        live.close();
    }
}
