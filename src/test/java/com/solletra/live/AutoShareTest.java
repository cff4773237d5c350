/*
 * Builds a live screen through OnAir and opens its tune page. It switches Twitter sharing on, then
 * checks that the signed-in name shows and that SHARE_TWITTER is saved. The VK and Facebook
 * switches must start their SDKs' sign-in activities. It then picks the Facebook audience from its
 * bottom sheet. Last, it goes back, publishes, and checks that the first comment of the live is
 * the notice of the Twitter post.
 */
package com.solletra.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.solletra.BackendCalls;
import com.solletra.R;
import com.solletra.core.CommentItem;
import com.solletra.core.BaseAdapter;
import com.vk.sdk.VKServiceActivity;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The tune page's switches (saved in LIVE_SETTINGS, each provider's sign-in first) and the
 * link posted once the live is on air; its Facebook audience sheet.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoShareTest {

    @BeforeClass
    public static void backend() throws IOException {
        BackendCalls.start();
    }

    @Test
    public void switchedOnProvidersGetTheLinkOnceOnAir() throws IOException {
        OnAir live = new OnAir("sharer");
        live.view(R.id.tuneStreaming).performClick();
        // The tune button moves the camera pager to its second page.
        assertEquals(1, live.camera.pager.getCurrentItem());

        live.view(R.id.twitter_share).performClick();
        OnAir.idle(200);
        assertEquals(View.VISIBLE, live.view(R.id.twitter_view).getVisibility());
        assertTrue(((TextView) live.view(R.id.twitter_username)).getText().toString().startsWith("user"));
        assertTrue(live.context.getSharedPreferences("LIVE_SETTINGS", Context.MODE_PRIVATE).getBoolean("SHARE_TWITTER", false));

        live.view(R.id.vk_share).performClick();
        // getNextStartedActivity takes the intent off the queue, so each check sees only the
        // activity started by the click just before it.
        assertEquals(VKServiceActivity.class.getName(),
                shadowOf(live.activity).getNextStartedActivity().getComponent().getClassName());
        live.view(R.id.facebook_share).performClick();
        assertEquals(FacebookActivity.class.getName(),
                shadowOf(live.activity).getNextStartedActivity().getComponent().getClassName());

        live.view(R.id.facebook_privacy).performClick();
        OnAir.idle(100);
        // The camera's second child fragment is taken as the tune page, and the audience sheet as
        // the tune page's first child; both indices rely on the order the fragments were added.
        Fragment tune = live.camera.getChildFragmentManager().getFragments().get(1);
        BottomSheetDialogFragment privacy = (BottomSheetDialogFragment) tune.getChildFragmentManager().getFragments().get(0);
        privacy.getDialog().findViewById(R.id.privacy_dialog_block).performClick();
        OnAir.idle(100);
        // Choosing privacy_dialog_block changes the audience, and the button text then reads
        // facebook_only_me.
        assertEquals(live.context.getString(R.string.facebook_only_me),
                ((TextView) live.view(R.id.facebook_privacy)).getText().toString());

        live.view(R.id.back).performClick();
        live.publish("Shared live");
        // Six seconds of main-looper time, then more idling, so the post made once on air has run
        // before the comments are read.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        OnAir.idle(200);
        RecyclerView comments = (RecyclerView) live.view(R.id.listComments);
        // The auto-share notice is expected at adapter position 0.
        CommentItem shared = (CommentItem) ((BaseAdapter) comments.getAdapter()).get(0);
        assertEquals(live.context.getString(R.string.auto_shared_on_twitter), shared.getText());
        live.close();
    }
}
