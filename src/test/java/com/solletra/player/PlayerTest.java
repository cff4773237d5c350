/*
 * Drives PlayerActivity under Robolectric against a backend that BackendCalls.start brings up once
 * for the class, covering playback, replayed hearts, sharing, tags, related videos, an unfinished
 * upload, a scheduled event and a debate shown picture-in-picture. Each test signs up fresh users,
 * builds its content with backend services or the Videos helpers, opens the player through
 * Videos.open, and then polls with Videos.until, which runs the main looper in 20 ms steps for at
 * most 15 s. Videos.playable must run before any player opens, and Videos.close destroys every
 * player a test opened.
 */
package com.solletra.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.solletra.BackendCalls;
import com.solletra.HomeActivity;
import com.solletra.R;
import com.solletra.comments.CommentService;
import com.solletra.core.Error;
import com.solletra.core.HelloService;
import com.solletra.core.ServiceBuilder;
import com.solletra.core.TagItem;
import com.solletra.core.TouchableSpan;
import com.solletra.core.User;
import com.solletra.core.UserData;
import com.solletra.core.VideoItem;
import com.solletra.core.video.PlayerService;
import com.solletra.live.LiveResponse;
import com.solletra.live.LiveService;
import com.solletra.live.invite.InviteService;
import com.solletra.profile.upload.VideoService;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;

/** The player as PlayerManager opens it. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Its shadow records each started activity and service in order, and the assertions take them
     * one at a time with getNextStartedActivity and getNextStartedService.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void backend() throws Exception {
        // Runs once per class, before any signUp or service call in the tests.
        BackendCalls.start();
    }

    @Before
    public void playable() {
        // Needed before each test because Robolectric empties the main looper between tests, and
        // ButterKnife's debounce turns clicks back on only through that looper, so bound buttons
        // could stay dead. It also makes every source report 30 s with its first frame drawn at
        // once.
        Videos.playable();
    }

    @After
    public void close() {
        // Pauses, stops and destroys every player from Videos.open so their timers and sockets do
        // not run into the next test.
        Videos.close();
    }

    @Test
    public void playsTheVideoReplaysItsHeartsAndOpensARelatedOne() throws Exception {
        User owner = BackendCalls.signUp("owner");
        User viewer = BackendCalls.signUp("viewer");
        // Stores the viewer as the signed-in user of the app; the tag intent later carries this
        // user's hash.
        new UserData(app).validate(app, viewer);
        long first = Videos.publish(owner, "first", "#cats");
        // Both videos share the #cats tag, so the second one is expected in the first one's
        // related list.
        long second = Videos.publish(owner, "second", "#cats");
        CommentService comments = ServiceBuilder.build(CommentService.class);
        for (int i = 0; i < 2; i++) {
            // Two rate calls by the owner; the test later waits for exactly two BROADCAST_NEW_LIKE
            // broadcasts during playback.
            BackendCalls.call(comments.rate(first, owner.getHash(), 1, 0, 0), Error.class);
        }
        // Registered before the player opens, because the counter only counts broadcasts sent from
        // now on.
        final AtomicInteger likes = Videos.count("BROADCAST_NEW_LIKE");

        PlayerActivity player = Videos.open(first, viewer);
        final TextView title = player.findViewById(R.id.title);
        final RecyclerView related = player.findViewById(R.id.related);
        // A filled related list shows that the video's data has loaded, so the title check that
        // follows does not race the request.
        Videos.until(() -> related.getChildCount() > 0);
        assertEquals("first", title.getText().toString());
        // The host's video is the first IjkVideoView in the content.
        IjkVideoView video = Videos.shown(player.findViewById(R.id.content)).get(0);
        // two hearts at second 1, replayed as the playback passes it
        Videos.until(() -> likes.get() == 2);
        // A position of at least 1000 ms confirms the two hearts were replayed as playback passed
        // second 1, not at once on opening.
        assertTrue(video.getCurrentPosition() >= 1000);

        player.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        // The share button starts a chooser, and the actual share intent is wrapped in its
        // EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/media/" + first));

        // a tag opens home on the tag's screen
        TextView tags = player.findViewById(R.id.tags);
        ((Spanned) tags.getText()).getSpans(0, tags.length(), TouchableSpan.class)[0].onClick(tags);
        // The first TouchableSpan in the tags text is the #cats tag, and its click is recorded as
        // the next started activity.
        Intent tag = shadowOf(app).getNextStartedActivity();
        assertEquals("OPEN_TAG", tag.getAction());
        assertEquals(HomeActivity.class.getName(), tag.getComponent().getClassName());
        assertEquals("cats", tag.<TagItem>getParcelableExtra("TAG").getName());
        assertEquals(viewer.getHash(), tag.getStringExtra("hash"));
        // The route is only checked for presence, not for its value.
        assertTrue(tag.hasExtra("ROUTE"));

        related.getChildAt(0).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(String.valueOf(second), next.getStringExtra("ID"));
        // The intent is resolved through the package manager because it may be implicit, as the
        // one Videos.open builds with the OPEN_VIDEO action is.
        assertEquals(PlayerActivity.class.getName(),
                app.getPackageManager().resolveActivity(next, 0).activityInfo.name);
        Intent preload = shadowOf(app).getNextStartedService();
        while (preload.getComponent() == null) preload = shadowOf(app).getNextStartedService();
        assertEquals(HelloService.class.getName(), preload.getComponent().getClassName());
        // The count is read before the service runs, so the step to views + 1 can only come from
        // that service.
        int views = views(second, first);
        // Robolectric records started services without running them, so the recorded intent is
        // handled here synchronously.
        Robolectric.buildIntentService(HelloService.class, preload).create().handleIntent();
        assertEquals(views + 1, views(second, first));
    }

    @Test
    public void showsTheProcessingUntilTheUploadIsInThenPlays() throws Exception {
        User owner = BackendCalls.signUp("uploader");
        new UserData(app).validate(app, owner);
        byte[] video = Videos.mp4(30);
        String session = String.valueOf(System.nanoTime());
        // Only bytes 0 to 31 of the 64 are sent, so the upload is unfinished; the media id is the
        // answer with every non-digit removed.
        long id = Long.parseLong(Videos.chunk(owner, video, 0, 32, session).replaceAll("\\D", ""));

        PlayerActivity player = Videos.open(id, owner);
        final View processing = player.findViewById(R.id.processing);
        final View content = player.findViewById(R.id.content);
        Videos.until(() -> processing.getVisibility() == View.VISIBLE);
        // No video view is in the content while the upload is still processing.
        assertEquals(0, Videos.shown(content).size());
        // Sending bytes 32 to 63 under the same session completes the upload, which should hide
        // the processing view and add the player.
        Videos.chunk(owner, video, 32, 64, session);
        Videos.until(() -> processing.getVisibility() == View.GONE);
        assertEquals(1, Videos.shown(content).size());
    }

    @Test
    public void countsDownToAScheduledStart() throws Exception {
        User owner = BackendCalls.signUp("planner");
        new UserData(app).validate(app, owner);
        HashMap<String, String> event = new HashMap<>();
        event.put("idHash", owner.getHash());
        event.put("title", "soon");
        // Starts two hours from now, so the countdown shows a little under 2 h, for example
        // 01:59:58, which the check below matches with "01:5".
        event.put("stime", String.valueOf(System.currentTimeMillis() + 2 * 3600000));
        ServiceBuilder.build(VideoService.class).schedule(event).execute();
        // The first listed event of the owner is the one just scheduled.
        long id = BackendCalls.call(ServiceBuilder.build(LiveService.class).listEvents(owner.getHash(), 10, 0),
                VideoItem[].class)[0].getIdMedia();

        PlayerActivity player = Videos.open(id, owner);
        final TextView left = player.findViewById(R.id.schedule_time);
        Videos.until(() -> left.getText().length() > 0);
        assertTrue(left.getText().toString(), left.getText().toString().contains("01:5"));
        assertEquals(View.VISIBLE, player.findViewById(R.id.schedule).getVisibility());
        // A scheduled event shows its countdown and no video view.
        assertEquals(0, Videos.shown(player.findViewById(R.id.content)).size());
    }

    @Test
    public void showsTheDebaterInPictureInPictureUntilTheDebateEnds() throws Exception {
        User host = BackendCalls.signUp("host");
        User guest = BackendCalls.signUp("guest");
        User viewer = BackendCalls.signUp("audience");
        new UserData(app).validate(app, viewer);
        LiveService lives = ServiceBuilder.build(LiveService.class);
        HashMap<String, String> form = new HashMap<>();
        form.put("idHash", host.getHash());
        form.put("title", "debate");
        long live = BackendCalls.call(lives.publish(form), LiveResponse.class).getId();
        // The host invites the guest to the live; the guest then starts a debate on it, and its id
        // is kept for stopping it.
        BackendCalls.call(ServiceBuilder.build(InviteService.class).invite(String.valueOf(guest.getIdUser()),
                host.getHash(), "1", String.valueOf(live)), Error.class);
        long debater = BackendCalls.call(lives.initDebate(live, guest.getHash()), LiveResponse.class).getId();

        final AtomicInteger viewers = Videos.count("BROADCAST_NEW_VIEWER");
        PlayerActivity player = Videos.open(live, viewer);
        final View content = player.findViewById(R.id.content);
        // Two views: the host's live first, then the debater's.
        Videos.until(() -> Videos.shown(content).size() == 2);
        // the debater's end comes on the live's websocket, once it is open
        Videos.until(() -> viewers.get() > 0);
        // Stopping the debate on the server should leave just the host's view.
        BackendCalls.call(lives.stopDebate(guest.getHash(), debater), Error.class);
        Videos.until(() -> Videos.shown(content).size() == 1);
    }

    /** The views of a video as the related list of another one shows them. */
    private static int views(long video, long of) {
        // Reads the related list of video of, as the player gets it, and returns the parsed view
        // count of video; an AssertionError means video is not in that list.
        VideoItem[] list = BackendCalls.call(ServiceBuilder.build(PlayerService.class).list(of, 0), VideoItem[].class);
        for (VideoItem item : list) if (item.getIdMedia() == video) return Integer.parseInt(item.getAmountString());
        throw new AssertionError("not related");
    }
}
