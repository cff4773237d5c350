/*
 * Keeps one WebSocket to the signed-in user's inbox open while the app has activities, and turns
 * each incoming frame into stored chat data, inbox updates, local broadcasts and, when needed, a
 * system notification. activate() must run first: it stores the delegate's context, creates
 * chatData and registers the lifecycle callbacks and the network receiver, so every later callback
 * finds those fields set. start() and destroy() share the started, idInbox and webSocket state
 * under the instance lock, and start() hands the actual connect to a new thread running process().
 * Two activity counters drive foreground and background reports and a delayed teardown once no
 * activity remains.
 */
package com.solletra.messenger.core;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.solletra.core.Hosts;
import com.solletra.core.RetrofitCallback;
import com.solletra.core.ServiceBuilder;
import com.solletra.messenger.core.chat.ChatActivity;
import com.solletra.messenger.core.chat.ChatData;
import com.solletra.messenger.core.inbox.InboxData;
import com.solletra.messenger.core.model.ChatListItem;
import com.solletra.messenger.core.model.ChatMessage;
import com.bumptech.glide.Glide;

import io.reactivex.functions.Consumer;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import retrofit2.Call;

import timber.log.Timber;

public class ChatManager extends WebSocketListener implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = ChatManager.class.getSimpleName();
    private static ChatManager instance;
    /**
     * Resumed minus paused activities; going from 0 to 1 reports foreground, and staying at 0 for
     * a second reports background.
     */
    private int currentOpened;
    /**
     * Created minus destroyed activities; once it stays at zero for ten seconds the socket is torn
     * down.
     */
    private int curentActivities;
    /**
     * Set in onOpen and cleared by destroy(); read only through isConnected().
     */
    private boolean connected;
    private BroadcastReceiver receiver;
    private WebSocket webSocket;
    private ChatData chatData;
    private Context applicationContext;
    /**
     * Room id of the chat on screen, set by openChat; messages for that room raise no
     * notification.
     */
    private String currentChat;
    /**
     * Pending delayed teardown, null when none is scheduled, so onActivityDestroyed schedules at
     * most one at a time.
     */
    private Timer timer;
    /**
     * Posts the background check to the main looper, the thread the lifecycle callbacks that
     * change currentOpened run on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ChatDelegate application;
    /**
     * True from the moment start() decides to connect until destroy(); it blocks a second connect
     * while process() has not yet assigned webSocket.
     */
    private boolean started;
    private String idInbox;

    /**
     * Private so the single instance comes only from getInstance().
     */
    private ChatManager() {
    }

    public void activate(ChatDelegate asalamApplication) {
        application = asalamApplication;
        applicationContext = asalamApplication.getApplicationContext();

        asalamApplication.registerActivityLifecycleCallbacks(this);

        chatData = new ChatData(applicationContext);
        
        // Read again by start(): the user may sign in (UserData.validate writes it) after activation.
        // While it is null, start() and process() never open a socket.
        idInbox = applicationContext.getSharedPreferences("USER", Context.MODE_PRIVATE).getString("INBOX", null);

        // NETWORK_AVAILABLE goes through start(), which does nothing when already started for the
        // same inbox; NETWORK_UNAVAILABLE closes the socket through destroy().
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    case "NETWORK_AVAILABLE":
                        start();
                        break;

                    case "NETWORK_UNAVAILABLE":
                        destroy();
                        break;
                }
            }
        };
        LocalBroadcastManager.getInstance(applicationContext).registerReceiver(receiver, new IntentFilter("NETWORK_AVAILABLE"));
        LocalBroadcastManager.getInstance(applicationContext).registerReceiver(receiver, new IntentFilter("NETWORK_UNAVAILABLE"));
    }

    /**
     * Connects on a fresh thread so start(), called from lifecycle callbacks and the receiver,
     * returns at once.
     */
    private void startWebSocket() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                process();
            }
        });
        t.start();

    }

    /**
     * Rechecks started and idInbox under the lock because destroy() or a sign-out can run between
     * start() and this thread; it then leaves without connecting.
     */
    private synchronized void process() {
        if(!started || idInbox==null){
            started=false;
            return;
        }
        // A read timeout of 0 disables it, so the long-lived socket is not dropped while no frame
        // arrives.
        final OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(0, TimeUnit.MILLISECONDS)
                .build();

        final Request request = new Request.Builder()
                .url(Hosts.server() + "/ws/inbox/"+idInbox)
                .build();
        // newWebSocket returns at once and reports through this listener's onOpen, onMessage,
        // onClosed and onFailure.
        webSocket= client.newWebSocket(request, this);
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        super.onOpen(webSocket, response);
        Timber.e(TAG, "WebSocket connected");
        connected = true;
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        super.onClosed(webSocket, code, reason);
        // A server-side close resets started and webSocket so a later start() can reconnect; the
        // close of a socket already replaced leaves the current one alone.
        if (webSocket == this.webSocket) {
            destroy();
        }
    }

    @Override
    public synchronized void onFailure(WebSocket webSocket, Throwable t, Response response) {
        super.onFailure(webSocket, t, response);
        // A failed connection resets started and webSocket so a later start() can reconnect.
        if (webSocket == this.webSocket) {
            destroy();
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        super.onMessage(webSocket, text);

        // Runs on OkHttp's socket thread, which decodeMessage may block while it loads an avatar.
        decodeMessage(applicationContext, text);
    }

    private void decodeMessage(Context applicationContext, String data) {
        try {
            // Frames equal to "X" or "{}" are skipped; any exception while handling a frame is
            // logged by the outer catch and the socket stays open.
            if(!data.equals("X") && !data.equals("{}")) {
                Timber.e(data);
                ChatMessage message = ChatMessage.createFromJson(data);
                // A message from the stored user ID counts as read; with no ID stored the fallback
                // -1 is compared instead.
                long idUser = applicationContext.getSharedPreferences("USER", Context.MODE_PRIVATE).getLong("ID", -1);
                if (message.getIdUser() == idUser) {
                    message.setRead(true);
                } else {
                    message.setRead(false);
                }
                chatData.add(message);


                InboxData chatListData = new InboxData(applicationContext);
                // A new room starts at 1 unread because its inbox entry is only fetched by
                // createRoom; a known room gets the count returned by increaseUnreadMessageCount.
                int unreadMessageCount = 1;
                if (!chatListData.hasRoom(message.getIdRoom())) {
                    createRoom(message);
                } else {
                    unreadMessageCount = chatListData.increaseUnreadMessageCount(message.getIdRoom());
                }

                Intent intent = new Intent("NEW_MESSAGE");
                intent.putExtra("MESSAGE", message);

                LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent);


                intent = new Intent("UPDATE_INBOX_MESSAGE");
                LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent);

                // Notifies only for messages from others in rooms other than the open chat; with
                // currentChat "r1", a message for "r1" shows nothing and one for "r2" notifies.
                if (message.getIdUser() != idUser && (currentChat == null || !currentChat.equals(message.getIdRoom()))) {

                    String avatar = message.getAvatar();

                    if (avatar != null && !avatar.isEmpty()) {
                        int notification_image_size = applicationContext.getResources().getDimensionPixelSize(R.dimen.notification_image);
                        Bitmap bitmap = null;
                        try {
                            // get() blocks this thread until Glide delivers a circle-cropped
                            // bitmap of the notification size; the finally still posts the
                            // notification, with a null bitmap when the load failed.
                            bitmap = Glide.with(applicationContext)
                                    .load(avatar)
                                    .asBitmap()
                                    .transform(new CropCircleTransformation(applicationContext))
                                    .into(notification_image_size, notification_image_size).get();
                        } catch (InterruptedException | ExecutionException e) {
                            e.printStackTrace();
                        } finally {
                            showNotification(message, bitmap, unreadMessageCount);
                        }

                    } else {
                        showNotification(message, null, unreadMessageCount);
                    }
                }
            }

        } catch (Exception e) {
            Timber.e(e, "%s: %s", TAG, e.getMessage());
        }
    }

    private void showNotification(ChatMessage message, Bitmap bitmap, int unreadMessageCount) {
        String id = message.getIdRoom();
        String avatar = message.getAvatar();
        String chatName = message.getUsername();

        Intent resultIntent = ChatActivity.createIntent(applicationContext, id, avatar, chatName);

        // The truncated current time as request code gives each notification its own
        // PendingIntent, so an earlier one holding another room's extras is not reused.
        PendingIntent pendingIntent = PendingIntent.getActivity(applicationContext, (int) System.currentTimeMillis(), resultIntent, 0);

        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(applicationContext)
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(message.getUsername())
                .setContentText(message.getBody())
                .setWhen(System.currentTimeMillis() + 300)
                .setShowWhen(true)
                .setAutoCancel(true)
                .setNumber(unreadMessageCount)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setTicker(message.getUsername())
                .setVibrate(new long[]{100, 100, 300})
                .setColor(ContextCompat.getColor(applicationContext, R.color.notificationColor))
                .setContentIntent(pendingIntent);
        if (bitmap != null) {
            mBuilder.setLargeIcon(bitmap);
        }
        InboxData chatListData = new InboxData(applicationContext);
        // Posts once InboxData emits the room's notification id; notify with an id already showing
        // replaces that notification.
        chatListData.getNotificationId(message.getIdRoom()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer id) throws Exception {
                NotificationManager mNotificationManager =
                        (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.notify(id, mBuilder.build());
            }
        });


    }

    /**
     * Fetches room info with the stored TOKEN and stores it in InboxData; a failure stores
     * nothing, so the next message for that room calls createRoom again.
     */
    private void createRoom(ChatMessage message) {
        MessageService service = ServiceBuilder.buildMessenger(MessageService.class);
        String token = applicationContext.getSharedPreferences("USER", Context.MODE_PRIVATE).getString("TOKEN", null);
        Call<ResponseBody> call = service.info(message.getIdRoom(), token);

        call.enqueue(new RetrofitCallback<ChatListItem>(ChatListItem.class) {
            @Override
            protected void onFailure(String error) {

            }

            @Override
            public void onSuccess(ChatListItem result) {
                InboxData data = new InboxData(applicationContext);
                data.add(result);
                // The room's unread count arrives after the broadcast of its first message.
                LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(new Intent("UPDATE_INBOX_MESSAGE"));
            }
        });

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        curentActivities++;
        if (curentActivities > 0) {
            start();
        }
        // Cancelling the pending teardown keeps a socket needed by a newly created activity from
        // being closed.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentOpened++;
        // webSocket is null until process() assigns it and again after destroy(); start() itself
        // refuses a second connect while started is true.
        if (webSocket == null) {
            start();
        }
        // Only the 0-to-1 transition reports foreground, not every resume.
        if (currentOpened == 1) {
            application.foreground();
        }
    }

    /**
     * Example: connected for inbox "A" while prefs now hold "B" means destroy() clears started,
     * idInbox becomes "B" and a new connect begins; prefs now null means the socket closes and
     * none reopens.
     */
    private synchronized void start() {
        // The inbox of the user signed in now: the socket of another one is closed first.
        String inbox = applicationContext.getSharedPreferences("USER", Context.MODE_PRIVATE).getString("INBOX", null);
        if (started && (inbox == null || !inbox.equals(idInbox))) {
            destroy();
        }
        idInbox = inbox;
        if (!started && idInbox != null) {
            started = true;
            startWebSocket();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        currentOpened--;
        if (currentOpened == 0) {
            // The one-second delay lets the next activity resume first, so switching screens lifts
            // currentOpened above 0 again and background() is not reported.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (currentOpened == 0) {
                        application.background();
                    }
                }
            }, 1000);
        }
    }

    /**
     * Code 1000 is the normal WebSocket closure; clearing webSocket makes the old socket's later
     * callbacks skip destroy(), and clearing started lets the next start() reconnect.
     */
    private synchronized void destroy() {
        connected = false;
        if (webSocket != null) {
            webSocket.close(1000, "ok");
        }
        started = false;

        webSocket = null;
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        curentActivities--;
        // The task checks the count again after ten seconds because an activity created meanwhile
        // raises it.
        if (curentActivities == 0 && timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (curentActivities == 0) {
                        destroy();
                    }
                }
            }, 10000);
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public void openChat(String idChat) {
        currentChat = idChat;
    }

    /**
     * Clears currentChat whatever id is passed, so notifications resume for every room.
     */
    public void closeChat(String idChat) {
        currentChat = null;
    }

    /**
     * Created on first call; lifecycle and network events reach it only after activate() registers
     * it.
     */
    public static ChatManager getInstance() {
        if (instance == null) {
            instance = new ChatManager();
        }
        return instance;
    }
}
