/*
 * Shares a video from the player with two picked users and follows the result into the chat. "me"
 * signs in through MessengerCalls and follows two users, the second of whom publishes a live
 * titled "worth seeing". The test opens PlayerActivity on that live, taps send_message and builds
 * ShareWithActivity from the intent started for a result. It picks both users, checks that a
 * rebound row shows the pick state of its new position, and sends. It then expects ChatActivity
 * for the first user to show the video. All waits use MessengerCalls.until, and row polls the
 * picker's list for a bound row with the given text.
 */
package com.solletra.share;

import static com.solletra.messenger.core.MessengerCalls.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.solletra.BackendCalls;
import com.solletra.R;
import com.solletra.core.Route;
import com.solletra.core.ServiceBuilder;
import com.solletra.core.User;
import com.solletra.live.LiveResponse;
import com.solletra.live.LiveService;
import com.solletra.messenger.core.MessengerCalls;
import com.solletra.messenger.core.chat.ChatActivity;
import com.solletra.messenger.core.chat.ChatAdapter;
import com.solletra.player.PlayerActivity;
import com.solletra.profile.ProfileService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** From the player, a video is sent to the users picked, and the chat of the first one opens. */
@RunWith(RobolectricTestRunner.class)
public class ShareWithTest {

    @Test
    public void theVideoGoesToThePickedUsersAndTheFirstOnesChatOpens() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        User me = MessengerCalls.signIn("me");
        User first = BackendCalls.signUp("first");
        User second = BackendCalls.signUp("second");
        ProfileService profiles = ServiceBuilder.build(ProfileService.class);
        // blockingFirst waits for each follow to finish, so both users are followed before the
        // picker loads its list.
        profiles.follow(me.getHash(), first.getIdUser()).blockingFirst();
        profiles.follow(me.getHash(), second.getIdUser()).blockingFirst();
        HashMap<String, String> live = new HashMap<>();
        live.put("idHash", second.getHash());
        live.put("title", "worth seeing");
        // The live is published with the second user's hash, and its title later appears as the
        // body of the chat message.
        LiveResponse video = BackendCalls.call(ServiceBuilder.build(LiveService.class).publish(live), LiveResponse.class);

        // The id goes in as a string extra, next to the viewer's hash and the route.
        Intent play = new Intent(context, PlayerActivity.class).putExtra("ID", String.valueOf(video.getId()))
                .putExtra("hash", me.getHash()).putExtra("ROUTE", new Route(0));
        final PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, play).setup().get();
        // Waits until the send button exists and is shown, meaning it and all its ancestors are
        // visible.
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View send = player.findViewById(R.id.send_message);
                return send != null && send.isShown();
            }
        });
        player.findViewById(R.id.send_message).performClick();
        ShadowActivity.IntentForResult share = shadowOf(player).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(ShareWithActivity.class, share.intent).setup().get();

        View firstRow = row(picker, first.getUsername());
        firstRow.performClick();
        // the picked row reused for the other user, as scrolling does, shows that user unpicked,
        // and shows the pick again when it comes back
        RecyclerView list = picker.findViewById(R.id.share_with_list);
        // The first user's row, now picked, is bound to the second user's position, as recycling
        // while scrolling would do. Its box must show that user's state, unchecked, and rebinding
        // at the first position must show the pick again. The pick is therefore kept per position,
        // not on the view.
        RecyclerView.ViewHolder reused = list.getChildViewHolder(firstRow);
        int firstAt = reused.getAdapterPosition();
        list.getAdapter().bindViewHolder(reused, list.getChildAdapterPosition(row(picker, second.getUsername())));
        CheckBox check = firstRow.findViewById(R.id.check);
        assertFalse(check.isChecked());
        list.getAdapter().bindViewHolder(reused, firstAt);
        assertTrue(check.isChecked());
        // The send button must be visible once picks are made.
        row(picker, second.getUsername()).performClick();
        assertEquals(View.VISIBLE, picker.findViewById(R.id.send).getVisibility());
        // Clearing the earlier started activities makes the next one seen the one that send
        // starts.
        shadowOf(picker).clearNextStartedActivities();
        picker.findViewById(R.id.send).performClick();
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity
                // below still returns it.
                return shadowOf(picker).peekNextStartedActivity() != null;
            }
        });
        Intent chat = shadowOf(picker).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // Although both users were picked, the chat opened is the first one's, and the picker must
        // finish.
        assertEquals(first.getIdUser(), chat.getLongExtra("idUser", 0));
        assertTrue(picker.isFinishing());

        // the chat shows the shared video
        final ChatActivity opened = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter can be null until the activity sets it. The wait holds until the
                // first message has type 5 and carries the live's title as its body.
                ChatAdapter adapter = (ChatAdapter) ((RecyclerView) opened.findViewById(R.id.messages)).getAdapter();
                return adapter != null && adapter.getItemCount() > 0 && adapter.getItem(0).getType() == 5
                        && "worth seeing".equals(adapter.getItem(0).getBody());
            }
        });
    }

    /**
     * Polls until a child of the share list contains the text and is bound to an adapter position,
     * which leaves out views that are being removed. The array lets the anonymous Callable store
     * the match, and when several children match, the last one is kept.
     */
    private static View row(Activity activity, final String text) {
        final RecyclerView list = activity.findViewById(R.id.share_with_list);
        final View[] row = new View[1];
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = 0; i < list.getChildCount(); i++) {
                    ArrayList<View> found = new ArrayList<>();
                    list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
                    if (!found.isEmpty() && list.getChildAdapterPosition(list.getChildAt(i)) != RecyclerView.NO_POSITION) {
                        row[0] = list.getChildAt(i);
                    }
                }
                return row[0] != null;
            }
        });
        return row[0];
    }
}
