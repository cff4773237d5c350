package com.solletra.explore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.solletra.BackendCalls;
import com.solletra.HomeActivity;
import com.solletra.HomeLaunch;
import com.solletra.R;
import com.solletra.core.ServiceBuilder;
import com.solletra.core.User;
import com.solletra.core.VideoItem;
import com.solletra.databinding.ExploreListVideoFragmentBinding;
import com.solletra.databinding.SmallVideoItemBinding;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;

/** The explore list plays the first featured video muted, lists the latest videos, refreshes and opens the player. */
@RunWith(RobolectricTestRunner.class)
public class ExploreTest {

    @BeforeClass
    public static void backend() throws IOException {
        BackendCalls.start();
    }

    @Test
    public void featuredPlaysMutedAndTheLatestOpen() throws Exception {
        // Robolectric's MediaPlayer plays any stream as a minute of nothing
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        User author = BackendCalls.signUp("author");
        String title = "Latest " + System.nanoTime();
        long idMedia = HomeLaunch.goLive(author, title, paris());

        HomeActivity home = HomeLaunch.open(BackendCalls.signUp("explore")).get();
        home.findViewById(R.id.explore_tab).performClick();
        ExploreListVideoFragmentBinding explore = HomeLaunch.binding(home.getWindow().getDecorView(),
                ExploreListVideoFragmentBinding.class);

        // the latest videos, newest first; a tap opens the player
        HomeLaunch.until(() -> explore.list.getChildCount() > 0);
        SmallVideoItemBinding row = (SmallVideoItemBinding) explore.list.getChildAt(0).getTag();
        assertEquals(title, row.title.getText().toString());
        row.getRoot().performClick();
        assertEquals(String.valueOf(idMedia), HomeLaunch.started().getStringExtra("ID"));

        // the first featured video plays muted; its mute button turns the sound on and is remembered
        VideoItem featured = ServiceBuilder.build(ExploreService.class).featured().blockingFirst()[0];
        HomeLaunch.until(() -> !players.isEmpty() && players.get(0).isPlaying());
        assertEquals(0f, shadowOf(players.get(0)).getLeftVolume(), 0);
        View slide = (View) HomeLaunch.find(explore.pager, view -> view instanceof IjkVideoView).getParent().getParent();
        assertEquals(featured.getTitle(), ((TextView) slide.findViewById(R.id.title)).getText().toString());
        slide.findViewById(R.id.mute).performClick();
        assertEquals(1f, shadowOf(players.get(0)).getLeftVolume(), 0);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(home).getBoolean("mute", true));
        slide.performClick();
        Intent player = HomeLaunch.started();
        assertEquals("OPEN_VIDEO", player.getAction());
        assertEquals(String.valueOf(featured.getIdMedia()), player.getStringExtra("ID"));

        // a refresh brings the videos published since; Robolectric draws nothing, so the spinner of a
        // pull never ends its animation, which calls the listener: the test calls it
        String next = "Next " + System.nanoTime();
        HomeLaunch.goLive(author, next, paris());
        explore._internalCallbackOnRefresh(1);
        HomeLaunch.until(() -> HomeLaunch.text(explore.list, next) != null);
    }

    static Location paris() {
        Location where = new Location("test");
        where.setLatitude(48.85);
        where.setLongitude(2.35);
        return where;
    }
}
