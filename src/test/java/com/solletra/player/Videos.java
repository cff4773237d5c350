package com.solletra.player;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;

import com.solletra.BackendCalls;
import com.solletra.core.Hosts;
import com.solletra.core.Route;
import com.solletra.core.ServiceBuilder;
import com.solletra.core.User;
import com.solletra.profile.upload.VideoService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import butterknife.internal.DebouncingOnClickListener;

import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;

/** Videos put on the backend stand-in as the app puts them, and the player opened as the app opens it. */
public final class Videos {

    private static final List<ActivityController<PlayerActivity>> OPENED = new ArrayList<>();

    private Videos() {
    }

    /**
     * Every source plays for 30 s under Robolectric's MediaPlayer, its first frame drawn at once; and
     * ButterKnife's clicks are on (its debounce turns them on again through the main looper, which
     * Robolectric empties between tests).
     */
    public static void playable() {
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(30000, 0);
            info.scheduleInfoAtOffset(0, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
            return info;
        });
    }

    /** An MP4 whose movie header says it lasts the given seconds, in two chunks of equal size. */
    public static byte[] mp4(int seconds) {
        ByteBuffer box = ByteBuffer.allocate(64);
        box.putInt(108).put("mvhd".getBytes()).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(seconds * 1000);
        return box.array();
    }

    /** One chunk of an upload as UploadVideoTask sends it; the answer's body. */
    public static String chunk(User owner, byte[] video, int from, int to, String session) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(Hosts.server() + "/rocket/sv?key=" + owner.getHash()).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/octet-stream");
        c.setRequestProperty("Content-Disposition", "attachment; filename=\"clip.mp4\"");
        c.setRequestProperty("Content-Range", "bytes " + from + "-" + (to - 1) + "/" + video.length);
        c.setRequestProperty("Session-ID", session);
        try (OutputStream out = c.getOutputStream()) {
            out.write(video, from, to - from);
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in).useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    /** Uploaded in one chunk and published with the upload form's fields; its id. */
    public static long publish(User owner, String title, String tags) throws IOException {
        String answer = chunk(owner, mp4(30), 0, 64, String.valueOf(System.nanoTime()));
        long id = Long.parseLong(answer.replaceAll("\\D", ""));
        HashMap<String, String> form = new HashMap<>();
        form.put("idMedia", String.valueOf(id));
        form.put("title", title);
        form.put("idHash", owner.getHash());
        form.put("tags", tags);
        ServiceBuilder.build(VideoService.class).publish(form).execute();
        return id;
    }

    /** The player, opened with the intent of PlayerManager.open(fragment, id). */
    public static PlayerActivity open(long id, User viewer) {
        Intent intent = new Intent("OPEN_VIDEO").addCategory("com.solletra").putExtra("ROUTE", new Route(0))
                .putExtra("ID", String.valueOf(id)).putExtra("hash", viewer.getHash())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        OPENED.add(Robolectric.buildActivity(PlayerActivity.class, intent).setup());
        return OPENED.get(OPENED.size() - 1).get();
    }

    /** Closes the players opened, so that their timers and sockets end with the test. */
    public static void close() {
        for (ActivityController<PlayerActivity> player : OPENED) player.pause().stop().destroy();
        OPENED.clear();
    }

    /** How many times the local broadcast comes from now on. */
    public static AtomicInteger count(String action) {
        final AtomicInteger count = new AtomicInteger();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                count.incrementAndGet();
            }
        }, new IntentFilter(action));
        return count;
    }

    /** The player's video views in its content: the host's first, then a debater's. */
    static List<IjkVideoView> shown(View content) {
        List<IjkVideoView> views = new ArrayList<>();
        ViewGroup group = (ViewGroup) content;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof IjkVideoView) views.add((IjkVideoView) group.getChildAt(i));
        }
        return views;
    }

    /** Runs the main looper, its clock going on with real time, until done says so; 15 s at most. */
    public static void until(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("not in time");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
