/*
 * Drives the chat screen against the running backend, through the text input, the upload dialog
 * and the hold-to-record mic. Each test signs in, builds ChatActivity and waits through
 * MessengerCalls.until for the adapter to settle. The helpers below feed a chooser result as if a
 * file had been picked, find the user's own sent message by type once it has a server URL, and
 * scroll a message into view to reach its row. The last test uses a room the server does not know,
 * so an upload fails there.
 */
package com.solletra.messenger.core.chat;

import static com.solletra.messenger.core.MessengerCalls.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.solletra.BackendCalls;
import com.solletra.R;
import com.solletra.core.User;
import com.solletra.messenger.core.MessengerCalls;
import com.solletra.messenger.core.model.ChatMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The chat screen opens or makes the room, pages, and sends text, pictures, videos and voice. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * The application context, used for intents and for the cache directory where test files are
     * written.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void openedByUserItPagesTheRoomAndSendsText() throws Exception {
        final User me = MessengerCalls.signIn("me");
        User friend = BackendCalls.signUp("friend");
        // With 55 messages the first page is expected to hold 50, so scrolling to the top must
        // load the remaining 5.
        for (int i = 0; i < 55; i++) {
            MessengerCalls.say(friend, me, "message " + i);
        }
        // The intent names the friend by user id with an empty room argument, so the screen has to
        // find or create the room itself.
        final ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                ChatActivity.createIntent(context, friend.getIdUser(), "", friend.getUsername())).setup().get();
        MessengerCalls.connected();
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter may not be set yet on the first checks; messages() leaves header
                // rows out of the count.
                return adapter(chat) != null && messages(adapter(chat)) == 50;
            }
        });
        final ChatAdapter adapter = adapter(chat);

        // the oldest page comes when the list is scrolled to its top
        ((RecyclerView) chat.findViewById(R.id.messages)).scrollBy(0, -100000);
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return messages(adapter) == 55;
            }
        });

        EditText input = chat.findViewById(R.id.chat_input_text);
        input.setText("hi there");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Position 0 holds the newest message, so the sent text is expected to appear
                // there, owned by the signed-in user.
                ChatMessage newest = adapter.getItem(0);
                return "hi there".equals(newest.getBody()) && newest.getIdUser() == me.getIdUser();
            }
        });
        // The input is cleared once the send action is taken.
        assertEquals("", input.getText().toString());
    }

    @Test
    public void pictureVideoAndVoiceAreSentAndThePictureOpens() throws Exception {
        User me = MessengerCalls.signIn("me");
        User friend = BackendCalls.signUp("friend");
        String room = MessengerCalls.say(friend, me, "send me something");
        // Both permissions are granted first, so the picker and the recorder are not held up by a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                ChatActivity.createIntent(context, room, "", friend.getUsername())).setup().get();
        MessengerCalls.connected();
        ChatAdapter adapter = adapter(chat);

        choose(chat, R.id.image, picture("picture.png"));
        // The picture counts as sent only once it has state 0 and an http URL from the server, as
        // sent() requires.
        final ChatMessage sent = sent(adapter, 4);
        ShadowActivity shadow = shadowOf(chat);
        // holderOf scrolls the message into view first, since only a bound row has a picture view
        // to click.
        holderOf(chat, sent).itemView.findViewById(R.id.picture).performClick();
        Intent viewer = shadow.getNextStartedActivity();
        assertEquals(ChatMessageActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets the same server URL the message holds.
        assertEquals(sent.getUrl(), viewer.getStringExtra("url"));

        // The chooser result carries a file named video.mp4 and is expected to be sent as type 3.
        choose(chat, R.id.video, picture("video.mp4"));
        sent(adapter, 3);

        // a voice message is recorded while the mic is held (at least 2 s)
        View mic = chat.findViewById(R.id.audio_layout);
        // Pressing down starts recording, and the file at the recorder's path is written while the
        // press lasts.
        mic.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        write(chat.getFileStreamPath("voice_message.m4a"));
        // 2100 ms is just over the 2 s minimum hold, so releasing sends the recording instead of
        // dropping it.
        MessengerCalls.sleep(2100);
        mic.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
        sent(adapter, 2);
    }

    @Test
    public void aPictureTheServerRefusesIsMarkedFailed() throws Exception {
        // Only the signed-in user is needed here, because the room below is never created on the
        // server.
        MessengerCalls.signIn("me");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // a room the server does not hold (or no longer) refuses what is sent to it
        final ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                ChatActivity.createIntent(context, "gone", "", "nobody")).setup().get();
        final ChatAdapter adapter = adapter(chat);

        choose(chat, R.id.image, picture("picture.png"));
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The one message must reach state 2 in the adapter, the state the test treats as
                // failed.
                return messages(adapter) == 1 && adapter.getItem(0).getState() == 2;
            }
        });
        // The stored copy, looked up by its local id, carries the same state, so the failure
        // outlasts the screen.
        assertEquals(2, new ChatData(context).getMessage(adapter.getItem(0).getLocalId()).getState());
        // The row of the failed message shows its failed marker.
        assertEquals(View.VISIBLE, holderOf(chat, adapter.getItem(0)).itemView.findViewById(R.id.failed).getVisibility());
    }

    /** The upload button's dialog, its choice, and the file picked for it. */
    private static void choose(Activity chat, int choice, File file) {
        chat.findViewById(R.id.upload).performClick();
        // The upload dialog is a child fragment of the ChatFragment held in the activity's
        // container.
        final ChatFragment fragment = (ChatFragment) ((ChatActivity) chat).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The dialog is added asynchronously, so the test waits until the child fragment
                // manager holds it.
                return !fragment.getChildFragmentManager().getFragments().isEmpty();
            }
        });
        ChatUploadDialogFragment dialog = (ChatUploadDialogFragment) fragment.getChildFragmentManager().getFragments().get(0);
        dialog.getDialog().findViewById(choice).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(chat).getNextStartedActivityForResult();
        // The choice has to launch a chooser; the test then answers it with RESULT_OK and the
        // file's URI, as a picker would.
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Waits for the user's own message of this type, sent and stored by the server. */
    private static ChatMessage sent(final ChatAdapter adapter, final int type) {
        // A one-element array lets the anonymous Callable hand its find back to this method.
        final ChatMessage[] found = new ChatMessage[1];
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    ChatMessage message = adapter.getItem(i);
                    // Only a message already stored by the server matches, with state 0 and a URL
                    // starting with "http"; if several match, the last one scanned wins.
                    if (message.getType() == type && message.getState() == 0
                            && message.getUrl() != null && message.getUrl().startsWith("http")) {
                        found[0] = message;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    private static RecyclerView.ViewHolder holderOf(Activity chat, final ChatMessage message) {
        final RecyclerView list = chat.findViewById(R.id.messages);
        final RecyclerView.ViewHolder[] holder = new RecyclerView.ViewHolder[1];
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ChatAdapter adapter = (ChatAdapter) list.getAdapter();
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    if (message.getIdMessage().equals(adapter.getItem(i).getIdMessage())) {
                        // Scrolling first makes RecyclerView bind the row, so
                        // findViewHolderForAdapterPosition can return it on a later pass of until.
                        list.scrollToPosition(i);
                        holder[0] = list.findViewHolderForAdapterPosition(i);
                    }
                }
                return holder[0] != null;
            }
        });
        return holder[0];
    }

    private static ChatAdapter adapter(Activity chat) {
        return (ChatAdapter) ((RecyclerView) chat.findViewById(R.id.messages)).getAdapter();
    }

    private static int messages(ChatAdapter adapter) {
        // Header rows are not messages; with 50 messages and one header, getItemCount is 51 and
        // this returns 50.
        return adapter.getItemCount() - adapter.getHeadersCount();
    }

    private File picture(String name) throws Exception {
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8x8 PNG written at quality 100 is enough for a file the upload can send.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void write(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Eight fixed bytes stand in for the recording at the path the screen reads.
            out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
    }

    private static MotionEvent touch(int action) {
        long now = SystemClock.uptimeMillis();
        // A touch at (20, 20) with meta state 0 and both times now, enough for the view's touch
        // handling.
        return MotionEvent.obtain(now, now, action, 20, 20, 0);
    }
}
