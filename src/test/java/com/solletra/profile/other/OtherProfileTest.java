/*
 * Drives another user's profile screen, opened through the search tab, against a live backend and
 * checks what the backend records. The first test follows, opens chat and the followers list, then
 * unfollows and goes back. The second test is refused the follow because the profile's owner
 * blocked the visitor. Both tests reach the screen through open, which returns the profile
 * fragment's root view that every later lookup searches.
 */
package com.solletra.profile.other;

import static com.solletra.HomeScreens.text;
import static com.solletra.HomeScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.solletra.BackendCalls;
import com.solletra.HomeActivity;
import com.solletra.HomeScreens;
import com.solletra.R;
import com.solletra.UserVideoCache;
import com.solletra.core.ServiceBuilder;
import com.solletra.core.User;
import com.solletra.core.UserCache;
import com.solletra.core.UserInfo;
import com.solletra.live.BlockedUsersService;
import com.solletra.messenger.core.chat.ChatActivity;
import com.solletra.profile.ProfileService;
import com.solletra.profile.followers.FollowersActivity;
import com.solletra.search.user.SearchUserFragment;

import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Another user's profile opened from search: info, videos, follow, chat, followers, back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class OtherProfileTest {

    /**
     * Built from ServiceBuilder and used only to read and write follow state straight on the
     * backend, so each UI step can be checked against what the server stored.
     */
    private final ProfileService profiles = ServiceBuilder.build(ProfileService.class);

    @BeforeClass
    public static void backend() throws Exception {
        // Runs once before either test, so every account signed up below lives on the same
        // backend.
        BackendCalls.start();
    }

    @Test
    public void followsChatsListsFollowersAndGoesBack() throws Exception {
        User other = BackendCalls.signUp("other");
        User me = BackendCalls.signUp("visitor");
        HomeScreens.publishVideo(other, "by " + other.getUsername(), "");
        // Here other follows me, the reverse of what the screen does, so other's own count still
        // reads "0 followers" when the screen opens.
        profiles.follow(other.getHash(), me.getIdUser()).blockingFirst();
        HomeActivity home = HomeScreens.launch(me).get();
        final View screen = open(home, other);
        // Both the published video's title and the follower count must be on screen before any
        // tap, or the taps below could hit views that are not bound yet.
        until("info and videos", () -> text(screen, "by " + other.getUsername()) != null
                && text(screen, "0 followers") != null);
        // The screen's load also fills UserCache and UserVideoCache for this user; index 0 is the
        // single video published above.
        assertEquals(other.getUsername(), UserCache.get(other).getUsername());
        assertEquals("by " + other.getUsername(), UserVideoCache.get(other)[0].getTitle());

        text(screen, "Follow").performClick();
        // Following swaps the button text, so the "Follow" label must be gone as well as
        // "Following" present.
        until("followed", () -> text(screen, "Following") != null && text(screen, "Follow") == null);
        // Read on the backend, not the screen: after one follow, me is the first and only entry of
        // other's followers.
        assertEquals(me.getIdUser(), profiles.followers(me.getHash(), other.getIdUser(), 10, 0).blockingFirst()[0].getIdUser());
        text(screen, "Message").performClick();
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat screen is told whom to talk to through the "idUser" extra, read with 0 as the
        // fallback.
        assertEquals(other.getIdUser(), chat.getLongExtra("idUser", 0));
        // The follower-count label is still "0 followers" here, and tapping it opens the followers
        // list keyed by the "ID" extra.
        text(screen, "0 followers").performClick();
        Intent followers = shadowOf(home).getNextStartedActivity();
        assertEquals(FollowersActivity.class.getName(), followers.getComponent().getClassName());
        assertEquals(other.getIdUser(), followers.getLongExtra("ID", 0));

        text(screen, "Following").performClick();
        // After unfollowing, the "Message" button disappears, so it is shown only while following.
        until("unfollowed", () -> text(screen, "Follow") != null && text(screen, "Message") == null);
        assertEquals(0, profiles.followers(me.getHash(), other.getIdUser(), 10, 0).blockingFirst().length);

        HomeScreens.described(screen, R.string.back).performClick();
        // The back tap posts its fragment removal, so the main looper is drained before checking
        // that OtherProfileFragment is gone.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(HomeScreens.fragment(home.getSupportFragmentManager(), OtherProfileFragment.class));
    }

    @Test
    public void followRefusedLeavesTheProfileAsItWas() throws Exception {
        User other = BackendCalls.signUp("blocker");
        User me = BackendCalls.signUp("blocked");
        HashMap<String, String> fields = new HashMap<>();
        fields.put("red", other.getHash());
        // Blocks me on behalf of other: the "red" field carries the blocker's hash, and the path
        // argument is the blocked user's id.
        ServiceBuilder.build(BlockedUsersService.class).block(me.getIdUser(), fields).execute();
        HomeActivity home = HomeScreens.launch(me).get();
        final View screen = open(home, other);
        until("info", () -> text(screen, "0 followers") != null);

        text(screen, "Follow").performClick();
        // settle lets the refused follow call finish before the assertions show the button, the
        // count and the backend all unchanged.
        HomeScreens.settle();
        assertNotNull(text(screen, "Follow"));
        assertNotNull(text(screen, "0 followers"));
        assertEquals(0, profiles.followers(me.getHash(), other.getIdUser(), 10, 0).blockingFirst().length);
    }

    /** Search tab, users page, the user's name, tap on the row: the profile screen. */
    private static View open(HomeActivity home, UserInfo user) throws Exception {
        // Page 1 of the search tab is the users page, searched for the exact username; the
        // returned view is that page's root.
        final View users = HomeScreens.search(home, 1, SearchUserFragment.class, user.getUsername());
        until("user found", () -> text(users, user.getUsername()) != null);
        HomeScreens.row(text(users, user.getUsername())).performClick();
        until("profile", () -> HomeScreens.fragment(home.getSupportFragmentManager(), OtherProfileFragment.class) != null);
        // The fragment is looked up again after the wait because the condition only tests that it
        // exists; its view must be non-null to be returned.
        OtherProfileFragment profile = HomeScreens.fragment(home.getSupportFragmentManager(), OtherProfileFragment.class);
        assertNotNull(profile.getView());
        return profile.getView();
    }
}
