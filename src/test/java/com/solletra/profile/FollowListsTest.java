/*
 * Checks the followers and following lists reached from the own profile, their search filtering,
 * and the intent that a tap on a user row sends. Four users are signed up and linked so that ann
 * and bob follow the main user, who follows cid and ann, which gives both counts as 2 and puts ann
 * in both lists. Each list activity is built from the intent the profile recorded, polled with
 * HomeScreens.until, and filtered through its SearchView.
 */
package com.solletra.profile;

import static com.solletra.HomeScreens.row;
import static com.solletra.HomeScreens.text;
import static com.solletra.HomeScreens.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.view.View;

import com.solletra.BackendCalls;
import com.solletra.HomeActivity;
import com.solletra.HomeScreens;
import com.solletra.R;
import com.solletra.core.ServiceBuilder;
import com.solletra.core.User;
import com.solletra.core.UserInfo;
import com.solletra.profile.followers.FollowersActivity;
import com.solletra.profile.following.FollowingActivity;
import com.solletra.profile.other.OtherProfileFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The followers and following lists opened from the own profile, searched, and a tap on a user. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class FollowListsTest {

    @BeforeClass
    public static void backend() throws Exception {
        // Runs once per class, before any signUp.
        BackendCalls.start();
    }

    @Test
    public void listsSearchesAndOpensProfiles() throws Exception {
        User me = BackendCalls.signUp("lists");
        User ann = BackendCalls.signUp("ann");
        User bob = BackendCalls.signUp("bob");
        User cid = BackendCalls.signUp("cid");
        ProfileService profiles = ServiceBuilder.build(ProfileService.class);
        // The first argument is the follower's hash and the second the followed user's id, so
        // these two calls give the main user two followers.
        profiles.follow(ann.getHash(), me.getIdUser()).blockingFirst();
        profiles.follow(bob.getHash(), me.getIdUser()).blockingFirst();
        // These two calls give the main user two followed users, cid and ann.
        profiles.follow(me.getHash(), cid.getIdUser()).blockingFirst();
        profiles.follow(me.getHash(), ann.getIdUser()).blockingFirst();
        // Every follow is awaited with blockingFirst above, so the profile loads with both counts
        // already at 2.
        HomeActivity home = HomeScreens.launch(me).get();
        home.findViewById(R.id.profile_tab).performClick();
        final View profile = HomeScreens.fragment(home.getSupportFragmentManager(), PersonalProfileFragment.class).getView();
        until("counts", () -> text(profile, "2 followers") != null && text(profile, "2 following") != null);

        text(profile, "2 followers").performClick();
        // Robolectric only records the started activity, so the followers screen is built from
        // that recorded intent.
        Activity followers = Robolectric.buildActivity(FollowersActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
        final View list = followers.findViewById(R.id.container);
        until("both followers", () -> text(list, ann.getUsername()) != null && text(list, bob.getUsername()) != null);
        SearchView search = (SearchView) followers.findViewById(R.id.follow_search);
        // Submits bob's name as the query, which should filter ann out of the list.
        search.setQuery(bob.getUsername(), true);
        until("only bob", () -> text(list, ann.getUsername()) == null && text(list, bob.getUsername()) != null);
        // Clearing the query without submitting brings ann back.
        search.setQuery("", false);
        until("both again", () -> text(list, ann.getUsername()) != null);
        // The click goes to the row holding ann's name rather than to the text view alone.
        row(text(list, ann.getUsername())).performClick();
        Intent open = shadowOf(followers).getNextStartedActivity();
        assertEquals("OPEN_ANOTHER_PROFILE", open.getAction());
        assertEquals(ann.getIdUser(), ((UserInfo) open.getParcelableExtra("user")).getIdUser());
        // Tab id 3 is the profile tab, and the user extra carries ann's id.
        assertEquals(3, ((com.solletra.core.Route) open.getParcelableExtra("ROUTE")).getTabId());
        // The intent is played out in a new HomeActivity to confirm it lands on ann's profile.
        HomeActivity opened = Robolectric.buildActivity(HomeActivity.class, open).setup().get();
        until("ann's profile", () -> HomeScreens.fragment(opened.getSupportFragmentManager(), OtherProfileFragment.class) != null
                && text(HomeScreens.fragment(opened.getSupportFragmentManager(), OtherProfileFragment.class).getView(), ann.getUsername()) != null);

        // The home activity is still open, so its profile view can start the following list too.
        text(profile, "2 following").performClick();
        Activity following = Robolectric.buildActivity(FollowingActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
        final View followed = following.findViewById(R.id.container);
        // The following list holds cid and ann but not bob, who only follows.
        until("cid and ann", () -> text(followed, cid.getUsername()) != null && text(followed, ann.getUsername()) != null);
        ((SearchView) following.findViewById(R.id.follow_search)).setQuery(cid.getUsername(), true);
        until("only cid", () -> text(followed, ann.getUsername()) == null && text(followed, cid.getUsername()) != null);
    }
}
