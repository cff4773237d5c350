package com.solletra;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solletra.core.ServiceBuilder;
import com.solletra.core.User;
import com.solletra.core.UserData;
import com.solletra.core.VideoItem;
import com.solletra.live.LiveResponse;
import com.solletra.live.LiveService;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Home as the app reaches it (the launcher with a stored user), and what the tests of its tabs do there. */
public final class HomeLaunch {

    private HomeLaunch() {
    }

    /** Stores the signed-in user, starts the launcher and opens the home it starts. */
    public static ActivityController<HomeActivity> open(User user) {
        Context context = RuntimeEnvironment.getApplication();
        new UserData(context).validate(context, user);
        Activity launcher = Robolectric.buildActivity(TempMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent home = shadowOf(launcher).getNextStartedActivity();
        return Robolectric.buildActivity(HomeActivity.class, home).setup();
    }

    /** A live of the user's, published as the live screen publishes it (where may be null); its id. */
    public static long goLive(User user, String title, Location where) {
        VideoItem video = new VideoItem();
        video.setTitle(title);
        video.setTags(new String[]{"solletra"});
        video.setIdHash(user.getHash());
        video.setRegion(null);
        if (where != null) {
            video.updateLocation(where);
        }
        return BackendCalls.call(ServiceBuilder.build(LiveService.class).publish(video.generatePublishObject()),
                LiveResponse.class).getId();
    }

    /** Runs the main looper in 10 ms steps of its clock until the condition holds, 10 s at most. */
    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("not in time", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
    }

    /** The first view under root (itself included) that matches, or null. */
    public static View find(View root, Predicate<View> match) {
        if (match.test(root)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The data binding of the first view under root bound by one of this type. */
    public static <T> T binding(View root, Class<T> type) {
        return type.cast(find(root, view -> type.isInstance(view.getTag())).getTag());
    }

    /** The first text view under root showing this text, or null. */
    public static View text(View root, String text) {
        return find(root, view -> view instanceof TextView && text.equals(((TextView) view).getText().toString()));
    }

    /** The first fragment of this type under the manager, nested ones included. */
    public static <T> T fragment(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            T found = fragment == null || !fragment.isAdded() ? null : fragment(fragment.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The activity started last from the app, the started ones taken. */
    public static Intent started() {
        Intent last = null;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            last = next;
        }
        return last;
    }
}
