/*
 * Checks what the app does when another user messages the signed-in user: the message is stored,
 * the home badge shows it and a notification is raised. Home's creation opens the inbox socket,
 * and the friend speaks only after it is connected. The notification's intent is then opened as a
 * chat. A second message arriving while that chat is open is still stored, but no notification
 * remains.
 */
package com.solletra.messenger.core;

import static com.solletra.messenger.core.MessengerCalls.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.solletra.BackendCalls;
import com.solletra.HomeActivity;
import com.solletra.R;
import com.solletra.core.User;
import com.solletra.messenger.core.chat.ChatActivity;
import com.solletra.messenger.core.chat.ChatData;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * The inbox socket the app keeps stores another user's message, badges home and notifies,
 * but not while that chat is open.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatManagerTest {

    @Test
    public void aMessageIsStoredBadgedAndNotifiedUnlessItsChatIsOpen() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        User me = MessengerCalls.signIn("me");
        User friend = BackendCalls.signUp("friend");
        Intent intent = new Intent(context, HomeActivity.class).putExtra("hash", me.getHash());
        // Building home with the user's hash is what opens the inbox socket that
        // MessengerCalls.connected waits for.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // Waiting before the friend speaks means the message reaches this device through the open
        // socket, not through a later fetch.
        MessengerCalls.connected();

        final String room = MessengerCalls.say(friend, me, "hello");
        final TextView badge = home.findViewById(R.id.unread_message_count_text);
        // until also runs the main looper, so the badge can be updated while the test waits.
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return badge.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("1", badge.getText().toString());
        // The local ChatData store for the room holds exactly the one message that arrived.
        assertEquals(1, new ChatData(context).getList(room).getCount());
        final ShadowNotificationManager notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        assertEquals(1, notifications.size());
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals(friend.getUsername(), shadowOf(notification).getContentTitle());

        // the notification opens the chat, which takes it away and raises none while it is open
        Intent chat = shadowOf(notification.contentIntent).getSavedIntent();
        // The notification carries the room under the "ID" extra, so tapping it opens that exact
        // conversation.
        assertEquals(room, chat.getStringExtra("ID"));
        Robolectric.buildActivity(ChatActivity.class, chat).setup();
        MessengerCalls.say(friend, me, "again");
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Two stored messages show the second arrived while the chat was open, so the
                // check below is not passing just because nothing came in.
                return new ChatData(context).getList(room).getCount() == 2;
            }
        });
        // The pause gives a late notification time to appear before the count is checked.
        MessengerCalls.sleep(300);
        // Zero means opening the chat removed the first notification and the open chat raised none
        // for the second.
        assertEquals(0, notifications.size());
    }
}
