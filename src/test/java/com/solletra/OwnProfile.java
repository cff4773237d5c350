package com.solletra;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solletra.core.User;
import com.solletra.core.UserData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * What the upload and event tests share: the signed-in user's own profile tab, its buttons, and a
 * video on the device.
 */
public final class OwnProfile {

    private OwnProfile() {
    }

    /** Home of the stored user, showing the own-profile tab. */
    public static HomeActivity open(Context context, User user) {
        new UserData(context).validate(context, user);
        Intent intent = new Intent(context, HomeActivity.class).putExtra("hash", user.getHash());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        home.findViewById(R.id.profile_tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Clicks the view that shows the text. */
    public static void click(View root, String text) {
        View view = find(root, text);
        assertNotNull("no view shows " + text, view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * An MP4 of size bytes whose movie header (mvhd) gives its length, and the frame the device's
     * decoder would give for its thumbnail.
     */
    public static File video(Context context, String name, int seconds, int size) throws IOException {
        ByteBuffer mp4 = ByteBuffer.allocate(size);
        mp4.putInt(16).put("ftypisom".getBytes()).putInt(0);
        mp4.putInt(8 + 108).put("moov".getBytes()).putInt(108).put("mvhd".getBytes()).putInt(0);
        mp4.putInt(0).putInt(0).putInt(1000).putInt(seconds * 1000);
        mp4.position(16 + 8 + 108);
        mp4.putInt(size - mp4.position()).put("mdat".getBytes());
        while (mp4.hasRemaining()) mp4.put((byte) mp4.position());
        File file = new File(context.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(mp4.array());
        }
        String path = file.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "64");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + seconds * 1000);
        ShadowMediaMetadataRetriever.addFrame(path, seconds * 1000L * 1000 / 2,
                Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        return file;
    }

    /** The services of the class started since the last call (the others started are passed over). */
    public static List<Intent> started(Class<?> service) {
        List<Intent> found = new ArrayList<>();
        Application context = RuntimeEnvironment.getApplication();
        for (Intent intent; (intent = shadowOf(context).getNextStartedService()) != null; ) {
            if (new ComponentName(context, service).equals(intent.getComponent())) found.add(intent);
        }
        return found;
    }

    /**
     * Holds the app's background tasks (the upload) until the returned action lets them run, as if
     * the user filled the form while the video was uploading.
     */
    public static Runnable holdBackgroundTasks() {
        final List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return () -> {
            ShadowPausedAsyncTask.overrideExecutor(null);
            held.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        };
    }

    /** Runs the main looper until done, 20 s at most. */
    public static void await(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue(what, done.getAsBoolean());
    }
}
