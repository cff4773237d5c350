/*
 * Drives the home screen through the HomeScreens helpers against the backend: a user searches for
 * a tag published by another user, opens its screen, and follows and unfollows it. The server's
 * state is checked through TagService and the screen through its visible texts. One test also
 * recreates the activity to check that the rebuilt tag screen shows the same tag and follow state.
 * Each test signs up its own users and uses the author's username as the tag, so each test's tag
 * is tied to its own author.
 */
package com.solletra.tag;

import static com.solletra.HomeScreens.text;
import static com.solletra.HomeScreens.until;

import android.view.View;

import com.solletra.BackendCalls;
import com.solletra.HomeActivity;
import com.solletra.HomeScreens;
import com.solletra.core.ServiceBuilder;
import com.solletra.core.User;
import com.solletra.search.tag.SearchTagFragment;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** A tag's screen opened from search: its videos, follow and unfollow, also after a restore. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class TagVideoTest {

    /**
     * The backend starts once for the class, before either test signs up users.
     */
    @BeforeClass
    public static void backend() throws Exception {
        BackendCalls.start();
    }

    @Test
    public void showsTheTagsVideosAndFollowsIt() throws Exception {
        User author = BackendCalls.signUp("tagger");
        // The author's username doubles as the tag, so the search below finds this test's tag.
        final String tag = author.getUsername();
        HomeScreens.publishVideo(author, "one of " + tag, tag);
        // The second video lists the tag together with another one, separated by a comma, and is
        // still expected under this tag.
        HomeScreens.publishVideo(author, "two of " + tag, tag + ",other");
        User me = BackendCalls.signUp("tagfan");
        HomeActivity home = HomeScreens.launch(me).get();
        final View screen = open(home, tag);
        until("the videos", () -> text(screen, "#" + tag) != null && text(screen, "one of " + tag) != null
                && text(screen, "two of " + tag) != null);

        // Each click is followed first by a server check and then by a screen check, so a label
        // that changes without the server changing fails.
        text(screen, "Follow").performClick();
        until("followed", following(me, tag, true));
        until("shown followed", () -> text(screen, "Following") != null && text(screen, "Follow") == null);
        text(screen, "Following").performClick();
        until("unfollowed", following(me, tag, false));
        until("shown unfollowed", () -> text(screen, "Follow") != null);
    }

    @Test
    public void keepsItsTagAcrossARestore() throws Exception {
        User author = BackendCalls.signUp("restored");
        final String tag = author.getUsername();
        HomeScreens.publishVideo(author, "kept " + tag, tag);
        User me = BackendCalls.signUp("restorer");
        ActivityController<HomeActivity> home = HomeScreens.launch(me);
        final View before = open(home.get(), tag);
        until("the video", () -> text(before, "kept " + tag) != null);
        text(before, "Follow").performClick();
        until("shown followed", () -> text(before, "Following") != null);

        // recreate() destroys and rebuilds the activity from saved state; views taken before this
        // are not used again.
        home.recreate();
        until("restored", () -> HomeScreens.fragment(home.get().getSupportFragmentManager(), TagVideoFragment.class) != null);
        // Looked up again, because the recreated activity holds a new fragment with a new view.
        final View screen = HomeScreens.fragment(home.get().getSupportFragmentManager(), TagVideoFragment.class).getView();
        until("shown again", () -> text(screen, "kept " + tag) != null && text(screen, "Following") != null);
        text(screen, "Following").performClick();
        until("unfollowed", following(me, tag, false));
    }

    /**
     * Returns a condition rather than a value: each call made by until queries tags.list afresh,
     * blocks for its first answer and compares its follow flag with follow.
     */
    private static Callable<Boolean> following(User user, String tag, boolean follow) {
        TagService tags = ServiceBuilder.build(TagService.class);
        return () -> tags.list(user.getHash(), tag, 1, 0).blockingFirst().isFollow() == follow;
    }

    /** Search tab, tags page, the tag as query, tap on its row: the tag screen. */
    private static View open(HomeActivity home, String tag) throws Exception {
        // The page is chosen by index 2 together with SearchTagFragment.class, with the tag as the
        // query.
        final View tags = HomeScreens.search(home, 2, SearchTagFragment.class, tag);
        until("tag found", () -> text(tags, "#" + tag) != null);
        // The click goes to the row found from the "#tag" text, not to the text itself.
        HomeScreens.row(text(tags, "#" + tag)).performClick();
        until("tag screen", () -> HomeScreens.fragment(home.getSupportFragmentManager(), TagVideoFragment.class) != null);
        return HomeScreens.fragment(home.getSupportFragmentManager(), TagVideoFragment.class).getView();
    }
}
