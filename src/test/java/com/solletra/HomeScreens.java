package com.solletra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solletra.core.Error;
import com.solletra.core.Hosts;
import com.solletra.core.ServiceBuilder;
import com.solletra.core.User;
import com.solletra.core.UserData;
import com.solletra.profile.upload.VideoService;
import com.solletra.search.SearchFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Home reached as a signed-in user reaches it (through the launcher), videos put on the backend
 * stand-in the way the app puts them there (chunked upload, then publish), and lookups in the shown
 * views.
 */
public final class HomeScreens {

    private HomeScreens() {
    }

    /** The launcher with user stored: the HomeActivity it opens, set up. */
    public static ActivityController<HomeActivity> launch(User user) {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(new UserData(context).validate(context, user));
        TempMainActivity launcher = Robolectric.buildActivity(TempMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent home = shadowOf(launcher).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        return Robolectric.buildActivity(HomeActivity.class, home).setup();
    }

    /** Uploads a small file as user's video (one chunk to the upload URL), publishes it; its id. */
    public static long publishVideo(User user, String title, String tags) throws Exception {
        byte[] data = new byte[64];
        Request chunk = new Request.Builder()
                .url(Hosts.server() + "/rocket/sv?key=" + user.getHash())
                .header("Content-Disposition", "attachment; filename=\"clip.mp4\"")
                .header("Content-Range", "bytes 0-63/64")
                .header("Session-ID", String.valueOf(System.nanoTime()))
                .post(RequestBody.create(MediaType.parse("application/octet-stream"), data))
                .build();
        long idMedia;
        try (Response response = new OkHttpClient().newCall(chunk).execute()) {
            idMedia = new JSONObject(response.body().string()).getLong("id");
        }
        HashMap<String, String> fields = new HashMap<>();
        fields.put("idMedia", String.valueOf(idMedia));
        fields.put("idHash", user.getHash());
        fields.put("title", title);
        fields.put("tags", tags);
        Error error = ServiceBuilder.build(VideoService.class).publish(fields).execute().body();
        assertEquals("OK", error.getError());
        return idMedia;
    }

    /** Search tab, its page tab (0 videos, 1 users, 2 tags) of that type, query submitted: the page. */
    public static View search(HomeActivity home, int tab, Class<? extends Fragment> page, String query)
            throws Exception {
        home.findViewById(R.id.search_tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SearchFragment search = fragment(home.getSupportFragmentManager(), SearchFragment.class);
        ((TabLayout) search.getView().findViewById(R.id.tabs)).getTabAt(tab).select();
        ((SearchView) search.getView().findViewById(R.id.search_box)).setQuery(query, true);
        until("search page", () -> fragment(search.getChildFragmentManager(), page) != null);
        return fragment(search.getChildFragmentManager(), page).getView();
    }

    /** Runs the main looper (and lets io work finish) until condition holds, 10 s at most. */
    public static void until(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("not in time: " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for about a second, for replies that should change nothing. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** The first fragment of that type, looked up through all nested fragment managers. */
    public static <T extends Fragment> T fragment(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            if (f == null) continue;
            if (type.isInstance(f)) return type.cast(f);
            T found = f.isAdded() ? fragment(f.getChildFragmentManager(), type) : null;
            if (found != null) return found;
        }
        return null;
    }

    /** The first view of that type under root, or null. */
    public static <T extends View> T first(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = first(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The first view under root whose content description is that string. */
    public static View described(View root, int description) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, root.getResources().getString(description), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertFalse(found.isEmpty());
        return found.get(0);
    }

    /** The list row (child of a RecyclerView) that holds view. */
    public static View row(View view) {
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The shown view with that text under root, or null. */
    public static View text(View root, String text) {
        if (root == null || root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = text(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
