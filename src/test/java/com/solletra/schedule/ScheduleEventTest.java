/*
 * Schedules an event from the own profile, with an in-memory media store holding one clip under
 * 120 s and one over. The picker lists only the short clip, then the event upload service starts
 * while the manage screen takes a title, a tag, a date and a time. The upload's background work is
 * held until the form is published, then released; exactly one publish service start must follow,
 * and it is run by hand. The backend must then list one event with the title, tag and time given
 * and a playable .mp4.
 */
package com.solletra.schedule;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Service;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;

import com.solletra.BackendCalls;
import com.solletra.HomeActivity;
import com.solletra.OwnProfile;
import com.solletra.R;
import com.solletra.core.ServiceBuilder;
import com.solletra.core.User;
import com.solletra.core.VideoItem;
import com.solletra.core.video.PlayerService;
import com.solletra.databinding.EventManageFragmentBinding;
import com.solletra.live.LiveService;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * From the own profile the user picks a local video under 120 s, names and tags the event,
 * picks its date then its time, and the event is scheduled once, with the uploaded video.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleEventTest {

    /** The device's media store: its videos as a table that the picker's query runs on. */
    public static class MediaStoreVideos extends ContentProvider {
        /**
         * An in-memory database, static so that the test fills it before the provider is
         * registered.
         */
        static final SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Ignores the URI and runs every query on the test's video table, so the picker's
         * selection and order decide what it sees.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query("video", projection, selection, args, null, null, order);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The table is filled only by the test's own SQL, so insert, update and delete change
            // nothing.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void backend() throws IOException {
        BackendCalls.start();
    }

    @Test
    public void aPickedVideoAndADateAndTimeScheduleOneEvent() throws IOException {
        User user = BackendCalls.signUp("host");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File clip = OwnProfile.video(app, "teaser.mp4", 90, 600000);
        // Durations are in milliseconds: 90000 for the 90 s clip and 200000 for a 200 s file that
        // the 120 s limit should exclude.
        MediaStoreVideos.db.execSQL("create table video (_id integer, _data text, duration integer)");
        MediaStoreVideos.db.execSQL("insert into video values (1, ?, 90000), (2, '/sdcard/film.mp4', 200000)",
                new Object[] {clip.getAbsolutePath()});
        // Registered under MediaStore's authority, so the app's media queries reach this provider.
        Robolectric.setupContentProvider(MediaStoreVideos.class, MediaStore.AUTHORITY);

        HomeActivity home = OwnProfile.open(app, user);
        OwnProfile.click(home.getWindow().getDecorView(), app.getString(R.string.schedule_event));
        EventPickVideoActivity picker = Robolectric.buildActivity(EventPickVideoActivity.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        OwnProfile.click(picker.getWindow().getDecorView(), app.getString(R.string.event_with_video));
        RecyclerView grid = (RecyclerView) picker.findViewById(R.id.video_picker_grid);
        OwnProfile.await("videos listed", () -> grid.getChildCount() > 0);
        // The grid is checked after half a second more, so a late-added item would still be
        // counted; exactly 1 item must remain.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("only the video under 120 s", 1, grid.getAdapter().getItemCount());
        grid.getChildAt(0).performClick();
        picker.findViewById(R.id.event_video_picker_save).performClick();
        // Saving the chosen video closes the picker and starts EventUploadService and the manage
        // screen.
        assertTrue(picker.isFinishing());

        Intent upload = OwnProfile.started(EventUploadService.class).get(0);
        // Background tasks are held from here, so the upload waits until uploading.run() is called
        // after the form is published.
        Runnable uploading = OwnProfile.holdBackgroundTasks();
        Service uploader = Robolectric.buildService(EventUploadService.class, upload).create().startCommand(0, 1).get();
        EventManageActivity manage = Robolectric.buildActivity(EventManageActivity.class,
                shadowOf(picker).getNextStartedActivity()).setup().get();
        // The manage screen's form is the fragment in R.id.anim, with its data binding in its root
        // view's tag.
        Fragment form = manage.getSupportFragmentManager().findFragmentById(R.id.anim);
        EventManageFragmentBinding binding = (EventManageFragmentBinding) form.getView().getTag();
        ((TextInputLayout) binding.formWrap.getChildAt(1)).getEditText().setText("Launch night");
        binding.tagEdit.setText("#launch");
        binding.tagEdit.onEditorAction(EditorInfo.IME_ACTION_DONE);

        binding.pickDate.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The date picker is a dialog fragment inside the form; confirming it opens the time
        // picker, so the order is date first, then time.
        DatePickerDialog date = (DatePickerDialog) dialog(form, "datePicker");
        date.updateDate(2031, Calendar.MAY, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) dialog(form, "timePicker");
        time.updateTime(18, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        OwnProfile.click(binding.formWrap, app.getString(R.string.event_publish));

        // Publishing swaps the form for the progress fragment while the upload is still held.
        assertTrue(manage.getSupportFragmentManager().findFragmentById(R.id.anim) instanceof EventProgressFragment);

        uploading.run();
        OwnProfile.await("uploaded", () -> shadowOf(uploader).isForegroundStopped());
        List<Intent> publish = OwnProfile.started(PublishEventService.class);
        assertEquals("published once", 1, publish.size());
        Robolectric.buildService(PublishEventService.class, publish.get(0)).create().startCommand(0, 1);
        OwnProfile.await("scheduled and closed", manage::isFinishing);

        VideoItem[] events = BackendCalls.call(ServiceBuilder.build(LiveService.class)
                .listEvents(user.getHash(), 10, 0), VideoItem[].class);
        assertEquals(1, events.length);
        assertEquals("Launch night", events[0].getTitle());
        assertArrayEquals(new String[] {"launch"}, events[0].getTags());
        // May 20, 2031 at 18:30 comes back formatted as "May 20 06:30 PM", in 12-hour time and
        // without the year.
        assertEquals("May 20 06:30 PM", events[0].getFormattedEventTime());
        String played = ServiceBuilder.build(PlayerService.class).get("" + events[0].getIdMedia(), user.getHash())
                .blockingFirst().getUrl();
        // The event's media id resolves to a player URL ending in .mp4, which ties the event to
        // the uploaded clip.
        assertTrue("the event shows the uploaded video: " + played, played.endsWith(".mp4"));
    }

    /**
     * The pickers are child fragments of the form found by tag; their dialogs exist only after the
     * main looper has run.
     */
    private static android.app.Dialog dialog(Fragment form, String tag) {
        return ((DialogFragment) form.getChildFragmentManager().findFragmentByTag(tag)).getDialog();
    }
}
