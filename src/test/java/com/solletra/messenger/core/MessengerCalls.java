package com.solletra.messenger.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import butterknife.internal.DebouncingOnClickListener;

import com.solletra.BackendCalls;
import com.solletra.core.Error;
import com.solletra.core.ServiceBuilder;
import com.solletra.core.User;
import com.solletra.core.UserData;
import com.solletra.messenger.core.model.ChatCreationResponse;
import com.solletra.messenger.core.model.ChatMessage;
import com.solletra.messenger.core.model.Conversation;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

/** The messenger as other users' devices use it, through the app's MessageService. */
public final class MessengerCalls {

    private MessengerCalls() {
    }

    /** A new account, signed in on this device. */
    public static User signIn(String name) throws Exception {
        BackendCalls.start();
        // ButterKnife takes taps again once the last one is handled on the main looper; a test that
        // ends right after a tap leaves that undone for the tests after it.
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
        Context context = RuntimeEnvironment.getApplication();
        User user = BackendCalls.signUp(name);
        new UserData(context).validate(context, user);
        return user;
    }

    /** The room of from and to (made by the server on first use), where from says text. */
    public static String say(User from, User to, String text) {
        MessageService service = ServiceBuilder.buildMessenger(MessageService.class);
        Conversation conversation = new Conversation();
        conversation.setUsers(to.getIdUser());
        conversation.setHash(from.getHash());
        String room = BackendCalls.call(service.startConversation(conversation), ChatCreationResponse.class).getResult();
        ChatMessage message = new ChatMessage();
        message.setIdRoom(room);
        message.setType(1);
        message.setBody(text);
        message.setHash(from.getHash());
        assertTrue(BackendCalls.call(service.send(message), Error.class).isOk());
        return room;
    }

    /** Waits for the inbox socket of the signed-in user, which an activity's creation opens. */
    public static void connected() {
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ChatManager.getInstance().isConnected();
            }
        });
        // the server takes the socket as the client does
        sleep(200);
    }

    /** Runs the main looper (its frames too) until the condition holds, 10 s at most. */
    public static void until(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                assertTrue("not in time", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
                sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
