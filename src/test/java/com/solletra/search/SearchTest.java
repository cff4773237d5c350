/*
 * Drives the search tab of HomeActivity from start to finish against the backend that BackendCalls
 * starts. An author publishes sixteen videos with two tags each, and the last video gets forty
 * rate calls; a second account then searches. On the video page the test covers suggestions, two
 * queries, paging and a tap that starts the player. On the user page a tap opens a profile, on the
 * tag page two pages load and a tap opens a tag screen, and then the activity is re-created. The
 * private helpers find each page's fragment in SearchFragment's child fragment manager and read
 * the adapter of the page's first RecyclerView, which most of the waits check.
 */
package com.solletra.search;

import static com.solletra.HomeScreens.row;
import static com.solletra.HomeScreens.text;
import static com.solletra.HomeScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;

import com.solletra.BackendCalls;
import com.solletra.HomeActivity;
import com.solletra.HomeScreens;
import com.solletra.R;
import com.solletra.comments.CommentService;
import com.solletra.core.ServiceBuilder;
import com.solletra.core.TagItem;
import com.solletra.core.User;
import com.solletra.core.UserInfo;
import com.solletra.profile.other.OtherProfileFragment;
import com.solletra.search.tag.SearchTagFragment;
import com.solletra.search.user.SearchUserFragment;
import com.solletra.search.video.SearchVideoFragment;
import com.solletra.tag.TagVideoFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The search tab's video, user and tag pages: suggestions for an empty query, results for a
 * query, a second page at the end of the list, what a tap opens, and the suggestions after the
 * screen is re-created.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @BeforeClass
    public static void backend() throws Exception {
        // Runs once, before any test in the class, so the sign-ups and publishes below have a
        // server to reach.
        BackendCalls.start();
    }

    @Test
    public void suggestsSearchesPagesAndOpens() throws Exception {
        // The author's username starts every title and every tag, so queries and tag results pick
        // out only this test's data.
        User author = BackendCalls.signUp("author");
        final String name = author.getUsername();
        // Ends as the id returned by the last publish, for i = 15, whose title is "clip <name>
        // 15".
        long top = 0;
        for (int i = 0; i < 16; i++) {
            // The second argument is a comma-separated pair: for i = 3 it is "<name>a3,<name>b3".
            // Sixteen videos with two tags each give the 32 tags that the tag page is expected to
            // reach.
            top = HomeScreens.publishVideo(author, "clip " + name + " " + i, name + "a" + i + "," + name + "b" + i);
        }
        CommentService comments = ServiceBuilder.build(CommentService.class);
        // Forty rate calls go to the video with id top, with i as the third argument. Each
        // response body is closed so that its connection is released.
        for (int i = 0; i < 40; i++) {
            comments.rate(top, author.getHash(), i, 0, 0).execute().body().close();
        }

        // The controller is kept so that the activity can be re-created at the end of the test.
        ActivityController<HomeActivity> launched = HomeScreens.launch(BackendCalls.signUp("seeker"));
        HomeActivity home = launched.get();
        home.findViewById(R.id.search_tab).performClick();
        final SearchFragment search = HomeScreens.fragment(home.getSupportFragmentManager(), SearchFragment.class);
        final View videos = page(search, SearchVideoFragment.class);
        // With an empty box the video page lists suggestions, and the wait looks for the
        // last-published clip among them.
        until("suggested video", () -> text(videos, "clip " + name + " 15") != null);

        // two queries in a row on the first page, no tab tapped: the second one runs too
        SearchView box = (SearchView) search.getView().findViewById(R.id.search_box);
        // Submitting "<name> 7" matches one title only, because none of the numbers 0 to 15 other
        // than 7 contains the digit 7.
        box.setQuery(name + " 7", true);
        until("results of the first query", () -> count(videos) == 1 && text(videos, "clip " + name + " 7") != null);
        // The bare name matches all sixteen titles, but the first page holds 15; the sixteenth
        // arrives only after the list is scrolled to its end.
        box.setQuery(name, true);
        until("first page of results", () -> count(videos) == 15 && text(videos, "clip " + name + " 15") != null);
        scrollToEnd(videos);
        until("second page", () -> count(videos) == 16);
        // Scrolls back so that the row for the rated clip is laid out again before it is tapped.
        list(videos).scrollToPosition(0);
        until("back at the top", () -> text(videos, "clip " + name + " 15") != null);
        row(text(videos, "clip " + name + " 15")).performClick();
        // The tap starts the player through an intent whose action is "OPEN_VIDEO" and whose "ID"
        // extra holds the video id as a string.
        Intent player = shadowOf(home).getNextStartedActivity();
        assertEquals("OPEN_VIDEO", player.getAction());
        assertEquals(String.valueOf(top), player.getStringExtra("ID"));

        TabLayout tabs = (TabLayout) search.getView().findViewById(R.id.tabs);
        // Tab 1 holds the user page, tab 2 the tag page and tab 0 the video page, as the page
        // classes looked up after each selection show.
        tabs.getTabAt(1).select();
        final View users = page(search, SearchUserFragment.class);
        until("user found", () -> text(users, name) != null);
        row(text(users, name)).performClick();
        // The profile is looked up in the search fragment's own fragment manager, not in its child
        // manager where the pages live. Its "user" argument must name the author.
        until("profile opened", () -> HomeScreens.fragment(search.getFragmentManager(), OtherProfileFragment.class) != null);
        UserInfo shown = HomeScreens.fragment(search.getFragmentManager(), OtherProfileFragment.class)
                .getArguments().getParcelable("user");
        assertEquals(author.getIdUser(), shown.getIdUser());
        // Back returns from the profile to the search screen before the tag tab is used.
        home.onBackPressed();

        tabs.getTabAt(2).select();
        final View tags = page(search, SearchTagFragment.class);
        // Of the 32 tags, the first page holds 20; the scroll brings the remaining 12, for 32.
        until("first page of tags", () -> count(tags) == 20);
        scrollToEnd(tags);
        until("second page of tags", () -> count(tags) == 32);
        // Any visible row will do, because every tag of this author starts with the author's name.
        list(tags).getChildAt(0).performClick();
        until("tag screen", () -> HomeScreens.fragment(search.getFragmentManager(), TagVideoFragment.class) != null);
        TagItem tag = HomeScreens.fragment(search.getFragmentManager(), TagVideoFragment.class).getArguments().getParcelable("TAG");
        assertTrue(tag.getName().startsWith(name));
        home.onBackPressed();

        // results shown when the screen is re-created (as on rotation): clearing the box brings
        // back the suggestions, not those results
        tabs.getTabAt(0).select();
        // The same one-result query is run on the video tab, so that the re-created screen has
        // results to carry over.
        box.setQuery(name + " 7", true);
        until("results again", () -> count(page(search, SearchVideoFragment.class)) == 1);
        // recreate() builds a new HomeActivity, so SearchFragment is looked up again from the new
        // activity; the old references point at the destroyed one.
        SearchFragment again = HomeScreens.fragment(launched.recreate().get().getSupportFragmentManager(), SearchFragment.class);
        until("results after re-creation", () -> count(page(again, SearchVideoFragment.class)) == 1);
        ((SearchView) again.getView().findViewById(R.id.search_box)).setQuery("", false);
        until("suggestions again", () -> count(page(again, SearchVideoFragment.class)) == 15);
    }

    /**
     * Waits until a page of the given type is attached to SearchFragment's child fragment manager
     * and returns its view, which can change when tabs switch or the activity is re-created.
     */
    private static View page(SearchFragment search, Class<? extends Fragment> type) throws Exception {
        until("page shown", () -> HomeScreens.fragment(search.getChildFragmentManager(), type) != null);
        return HomeScreens.fragment(search.getChildFragmentManager(), type).getView();
    }

    private static RecyclerView list(View page) {
        // The first RecyclerView found in the page's view tree.
        return HomeScreens.first(page, RecyclerView.class);
    }

    private static int count(View page) {
        // Counts the items in the adapter, including rows that are loaded but scrolled out of
        // view.
        return list(page).getAdapter().getItemCount();
    }

    private static void scrollToEnd(View page) {
        // A scroll of 100000 pixels is far past any list here, so the list stops at its last row,
        // where the next page is expected to load.
        list(page).scrollBy(0, 100000);
    }
}
