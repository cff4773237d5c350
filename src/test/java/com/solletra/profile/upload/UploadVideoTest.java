/*
 * Exercises video upload from the own profile: choosing a file, the foreground upload service, the
 * title and tag form, and publishing. The first test holds the upload's background work until the
 * form is submitted, then checks the stored video and the completion notification. The second test
 * reproduces a stopped upload by posting the first chunk by hand and writing its session and byte
 * count into MediaUploadData. It then restarts the service and checks that the server's file
 * matches the local one byte for byte. Services are built by hand from the intents the app
 * recorded as started, so each step runs only when the test drives it.
 */
package com.solletra.profile.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.view.inputmethod.EditorInfo;

import com.solletra.BackendCalls;
import com.solletra.HomeActivity;
import com.solletra.OwnProfile;
import com.solletra.R;
import com.solletra.core.Hosts;
import com.solletra.core.ServiceBuilder;
import com.solletra.core.User;
import com.solletra.core.UserData;
import com.solletra.core.VideoItem;
import com.solletra.core.video.PlayerService;
import com.solletra.databinding.UploadFormFragmentBinding;
import com.solletra.profile.ProfileService;
import com.solletra.profile.upload.form.UploadFormFragment;
import com.solletra.profile.upload.progress.UploadProgressFragment;
import com.solletra.profile.upload.publish.PublishVideoService;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A video chosen from the own profile uploads in chunks, the form takes a title (refused under
 * 4 characters) and tags, and the video is published; an interrupted upload resumes where it
 * stopped.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadVideoTest {

    /**
     * The shared Robolectric application, used for permissions, strings, the notification manager
     * and the stores.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void backend() throws IOException {
        BackendCalls.start();
    }

    @Test
    public void aChosenVideoUploadsAndIsPublishedWithItsTitleAndTags() throws IOException {
        User user = BackendCalls.signUp("uploader");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Makes a local clip whose duration, 90, comes back from the backend as the video's
        // duration at the end of the test.
        File video = OwnProfile.video(app, "beach.mp4", 90, 700000);
        HomeActivity home = OwnProfile.open(app, user);
        OwnProfile.click(home.getWindow().getDecorView(), app.getString(R.string.upload_video));

        Intent chooser = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser's result is fed back with the clip's file URI, and the app then starts both
        // the upload screen and VideoUploadService.
        shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        Intent screen = shadowOf(home).getNextStartedActivity();
        Intent upload = OwnProfile.started(VideoUploadService.class).get(0);
        // From here background tasks wait until uploading.run() is called, so the upload cannot
        // finish before the form has been filled and submitted.
        Runnable uploading = OwnProfile.holdBackgroundTasks();
        Service uploader = Robolectric.buildService(VideoUploadService.class, upload).create().startCommand(0, 1).get();
        // The service has gone to the foreground with the upload title as its notification title.
        assertEquals(app.getString(R.string.notify_upload_title),
                shadowOf(uploader).getLastForegroundNotification().extras.getString("android.title"));
        UploadVideoActivity activity = Robolectric.buildActivity(UploadVideoActivity.class, screen).setup().get();

        // The form fragment keeps its data binding in its root view's tag, which gives direct
        // access to the fields.
        UploadFormFragmentBinding form = (UploadFormFragmentBinding) fragment(activity).getView().getTag();
        form.uploadTitle.setText("Sea");
        form.publish.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // "Sea" has 3 characters, under the minimum of 4, so the error sits on the TextInputLayout
        // two parents up and the form fragment stays in place.
        assertEquals("Min 4 character", ((TextInputLayout) form.uploadTitle.getParent().getParent()).getError());
        assertTrue(fragment(activity) instanceof UploadFormFragment);

        form.uploadTitle.setText("Sea at dawn");
        form.tagEdit.setText("#beach, waves");
        // The done action turns "#beach, waves" into 2 tags; the backend later stores them as
        // "beach" and "waves", without the hash sign.
        form.tagEdit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, form.tagGroup.getTags().size());
        form.publish.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A valid title and tags replace the form with the progress fragment while the upload is
        // still held.
        assertTrue(fragment(activity) instanceof UploadProgressFragment);

        uploading.run();
        // The service leaves the foreground once the released upload completes, and exactly one
        // PublishVideoService start follows.
        OwnProfile.await("uploaded", () -> shadowOf(uploader).isForegroundStopped());
        List<Intent> publish = OwnProfile.started(PublishVideoService.class);
        assertEquals(1, publish.size());
        Robolectric.buildService(PublishVideoService.class, publish.get(0)).create().startCommand(0, 1);
        // Publishing ends with the upload activity finishing itself.
        OwnProfile.await("published and closed", activity::isFinishing);

        VideoItem[] mine = ServiceBuilder.build(ProfileService.class).list(user.getHash(), 10, 0).blockingFirst();
        assertEquals(1, mine.length);
        assertEquals("Sea at dawn", mine[0].getTitle());
        assertArrayEquals(new String[] {"beach", "waves"}, mine[0].getTags());
        assertEquals(90, mine[0].getDuration());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The upload intent carries its UploadItem under "info", and that item's notify id selects
        // the completion notification.
        UploadItem item = upload.getParcelableExtra("info");
        assertEquals(app.getString(R.string.publish_complete_title),
                shadowOf(notifications).getNotification(item.getNotifyId()).extras.getString("android.title"));
    }

    @Test
    public void anInterruptedUploadResumesAtTheByteItStoppedAt() throws IOException {
        User user = BackendCalls.signUp("resumer");
        // Stores the user on the device before the service runs, since this test never opens the
        // app's screens.
        new UserData(app).validate(app, user);
        File video = OwnProfile.video(app, "long.mp4", 75, 1100000);
        UploadVideoItem item = new UploadVideoItem();
        item.setPath(Uri.fromFile(video));
        item.setIdLocal(41);
        item.setNotifyId(41);
        item.setHash(user.getHash());

        // the run that was stopped (its process ended): its first chunk reached the server, its
        // session and byte count the store; the service is then started again with the item
        long session = 4242;
        // 201 from the server shows the chunk was accepted under this session.
        assertEquals(201, firstChunk(video, session, user.getHash()));
        final MediaUploadData data = new MediaUploadData(app);
        data.uploadQueue(item);
        // Records session 4242 with 512000 bytes sent for item 41, which is the point the
        // restarted service should continue from.
        data.saveCurrentChunk(41, session, 512000);

        Robolectric.buildService(VideoUploadService.class, VideoUploadService.getIntent(app, item))
                .create().startCommand(0, 1);
        // The upload ends either with a media id recorded for item 41 or with the item marked
        // cancelled; only the first counts as success.
        OwnProfile.await("upload ended", () -> data.getMedia(41) != 0 || data.isCancel(41));
        assertTrue("the resumed chunks were refused", data.getMedia(41) != 0);

        String url = ServiceBuilder.build(PlayerService.class).get("" + data.getMedia(41), user.getHash())
                .blockingFirst().getUrl();
        byte[] stored = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes();
        // The bytes served from the player URL must equal the whole local file, so the resumed
        // part has to follow the first 512000 bytes exactly.
        assertArrayEquals(Files.readAllBytes(video.toPath()), stored);
    }

    /**
     * The upload screen's current step is whichever fragment sits in uploadFragContainer.
     */
    private static android.support.v4.app.Fragment fragment(UploadVideoActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.uploadFragContainer);
    }

    /**
     * Sends the first chunk as the app's uploader would: a POST to the upload path keyed by the
     * user's hash, with a Content-Range and a Session-ID header.
     */
    private static int firstChunk(File video, long session, String hash) throws IOException {
        URL upload = new URL(Hosts.server() + "/rocket/sv?key=" + hash);
        HttpURLConnection conn = (HttpURLConnection) upload.openConnection();
        conn.setRequestMethod("POST");
        // The range end is inclusive, so bytes 0-511999 are 512000 bytes; for a 1100000-byte file
        // the header reads "bytes 0-511999/1100000".
        conn.setRequestProperty("Content-Range", "bytes 0-511999/" + video.length());
        conn.setRequestProperty("Session-ID", String.valueOf(session));
        conn.setDoOutput(true);
        try (DataOutputStream out = new DataOutputStream(conn.getOutputStream())) {
            // Only the first 512000 bytes of the file are written, and closing the stream ends the
            // request body before the response code is read.
            out.write(Files.readAllBytes(video.toPath()), 0, 512000);
        }
        return conn.getResponseCode();
    }
}
