/*
 * Follows the inbox from home to a chat. Setup gives the user a message from a friend and a
 * followed contact. The inbox button's list shows the friend's conversation with its unread count,
 * and a tap on it starts ChatActivity for that room. Starting a conversation opens
 * CreateMessageActivity for a result, and picking the contact there hands a result back to home,
 * which then starts ChatActivity for that user's id. The row helper waits until a list row shows
 * the given text.
 */
package com.solletra.messenger.core.inbox;

import static com.solletra.messenger.core.MessengerCalls.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solletra.BackendCalls;
import com.solletra.HomeActivity;
import com.solletra.R;
import com.solletra.core.ServiceBuilder;
import com.solletra.core.User;
import com.solletra.messenger.core.CreateMessageActivity;
import com.solletra.messenger.core.MessengerCalls;
import com.solletra.messenger.core.chat.ChatActivity;
import com.solletra.profile.ProfileService;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The feed's inbox button shows the conversations; a conversation opens its room, and one
 * started with a contact opens the chat with that user.
 */
@RunWith(RobolectricTestRunner.class)
public class InboxTest {

    @Test
    public void inboxListsConversationsAndStartsOneWithAContact() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        User me = MessengerCalls.signIn("me");
        User friend = BackendCalls.signUp("friend");
        User contact = BackendCalls.signUp("contact");
        // The test relies on following the contact for the contact to be listed when a
        // conversation is started.
        ServiceBuilder.build(ProfileService.class).follow(me.getHash(), contact.getIdUser()).blockingFirst();
        String room = MessengerCalls.say(friend, me, "hello");

        Intent intent = new Intent(context, HomeActivity.class).putExtra("hash", me.getHash());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        ArrayList<View> found = new ArrayList<>();
        // The inbox button is found by its content description, the localized inbox string.
        home.getWindow().getDecorView().findViewsWithText(found, context.getString(R.string.inbox), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        // row waits until the conversation list shows the friend's message.
        View row = row(home, R.id.messages, "hello");
        assertEquals(friend.getUsername(), ((TextView) row.findViewById(R.id.username)).getText().toString());
        // The single unread message from the friend gives a count of 1.
        assertEquals("1", ((TextView) row.findViewById(R.id.unread_message_count)).getText().toString());

        row.performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(room, opened.getStringExtra("ID"));

        // Clearing the started activities makes the next getNextStartedActivity return only what
        // the following taps start.
        shadowOf(home).clearNextStartedActivities();
        shadowOf(Looper.getMainLooper()).idle(); // taps are taken again once the last one is handled
        home.findViewById(R.id.start_conversation).performClick();
        ShadowActivity.IntentForResult create = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(CreateMessageActivity.class.getName(), create.intent.getComponent().getClassName());
        Activity contacts = Robolectric.buildActivity(CreateMessageActivity.class, create.intent).setup().get();
        row(contacts, R.id.list, contact.getUsername()).performClick();
        // The contacts screen finishes with result code 2, and that code and intent are handed
        // back to home unchanged.
        assertEquals(2, shadowOf(contacts).getResultCode());
        shadowOf(home).receiveResult(create.intent, 2, shadowOf(contacts).getResultIntent());
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is opened by the contact's user id; the default 0 would mean the extra was
        // missing.
        assertEquals(contact.getIdUser(), chat.getLongExtra("idUser", 0));
    }

    /** The row of the list that shows text, once it is there. */
    private static View row(Activity activity, int list, final String text) {
        final RecyclerView recycler = activity.findViewById(list);
        final View[] row = new View[1];
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = 0; i < recycler.getChildCount(); i++) {
                    ArrayList<View> found = new ArrayList<>();
                    recycler.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
                    // A child with no adapter position is skipped, so a row that is being removed
                    // is never returned.
                    if (!found.isEmpty() && recycler.getChildAdapterPosition(recycler.getChildAt(i)) != RecyclerView.NO_POSITION) {
                        row[0] = recycler.getChildAt(i);
                    }
                }
                return row[0] != null;
            }
        });
        return row[0];
    }
}
