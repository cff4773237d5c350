/*
 * Drives HomeActivity under Robolectric for a freshly signed-up user, stored with UserData and
 * passed in by the hash extra. One test clicks the tab buttons, checks which ViewPager page each
 * click shows, and then presses back until the activity finishes. The other opens home with an
 * intent action and checks that the pager stays on its first page. The main looper is idled after
 * every click and back press, so the pager has moved before it is checked.
 */
package com.solletra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.solletra.core.User;
import com.solletra.core.UserData;

import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The four home tabs switch, and back returns through the visited tabs in order. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Runs once before the tests in this class; BackendCalls.start has to run before the signUp
     * calls below.
     */
    @BeforeClass
    public static void backend() throws IOException {
        BackendCalls.start();
    }

    @Test
    public void tabsSwitchAndBackRetracesTheVisits() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        User user = BackendCalls.signUp("home");
        new UserData(context).validate(context, user);
        Intent intent = new Intent(context, HomeActivity.class).putExtra("hash", user.getHash());
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        HomeActivity home = screen.get();
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        // Before any click, home shows page 0.
        assertEquals(0, pager.getCurrentItem());

        // Each click in tabs is checked against the page at the same index of shown: explore gives
        // 1, search 2, profile 3, and search again 2.
        int[] tabs = {R.id.explore_tab, R.id.search_tab, R.id.profile_tab, R.id.search_tab};
        int[] shown = {1, 2, 3, 2};
        for (int i = 0; i < tabs.length; i++) {
            home.findViewById(tabs[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(shown[i], pager.getCurrentItem());
        }

        // visited 0, 1, 2, 3, 2: the order keeps each tab once, so back goes 3, 1, 0
        int[] back = {3, 1, 0};
        for (int tab : back) {
            // Each back press walks to an earlier tab and keeps the activity open while a visited
            // tab is left.
            home.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(tab, pager.getCurrentItem());
            assertFalse(home.isFinishing());
        }
        // With no tab left to go back to, this press finishes the activity.
        home.onBackPressed();
        assertTrue(home.isFinishing());
        // gone with its window, so the tabs' late answers lay out nothing during the next test
        screen.pause().stop().destroy();
    }

    @Test
    public void anActionWithoutARouteOpensTheFirstTab() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        User user = BackendCalls.signUp("noroute");
        new UserData(context).validate(context, user);
        // The action comes with only the hash extra, so home has nothing to route to and keeps the
        // pager at 0.
        Intent intent = new Intent(context, HomeActivity.class).setAction("OPEN_ANOTHER_PROFILE")
                .putExtra("hash", user.getHash());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        assertEquals(0, ((ViewPager) home.findViewById(R.id.pager)).getCurrentItem());
    }
}
