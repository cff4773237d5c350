/*
 * Keeps an OkHttp WebSocket open to the server's media channel for one id while the bound screen
 * is in the foreground. Each incoming JSON message is rebroadcast through LocalBroadcastManager as
 * an intent chosen by its "type" field. bind ties onResume to RESUME events and onDestroy to PAUSE
 * events. The volatile closed flag, set by onDestroy and cleared by onResume, decides whether
 * failures and unexpected closes schedule a reconnect. Creating and tearing down the connection is
 * synchronized on the helper, and new connections are made on a fresh thread after a delay posted
 * to the main looper.
 */
package com.solletra.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.solletra.core.CommentItem;
import com.solletra.core.Hosts;
import com.trello.navi2.Event;
import com.trello.navi2.Listener;
import com.trello.navi2.NaviComponent;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONObject;

import timber.log.Timber;

public class WebSocketHelper {

    private String id;
    /**
     * Volatile because OkHttp callbacks and reconnect read it on other threads without holding the
     * lock.
     */
    private volatile boolean closed;
    private WebSocket webSocket;
    private Context context;

    public WebSocketHelper(String id, Context context) {
        this.id  = id;
        this.context = context;
    }

    /**
     * With start true, the socket opens at once; otherwise it waits for the first RESUME. PAUSE,
     * not destroy, closes it, so leaving the foreground drops the connection.
     */
    public void bind(NaviComponent component, boolean start) {
        if (start) {
            create();
        }

        component.addListener(Event.RESUME, new Listener<Object>() {
            @Override
            public void call(Object bundle) {
                WebSocketHelper.this.onResume();
            }
        });

        component.addListener(Event.PAUSE, new Listener<Object>() {
            @Override
            public void call(Object bundle) {
                WebSocketHelper.this.onDestroy();
            }
        });
    }

    private static void decodeMessage(Context applicationContext, String text) {
        try {
            // Keep-alive style payloads "X" and "{}" are dropped before parsing. Any other text
            // that is not JSON throws and is logged below.
            if (text.equals("X") || text.equals("{}")) {
                return;
            }
            Timber.i("websocket: " + text);
            JSONObject json = new JSONObject(text);
            // A missing "type" or a missing required field throws, and no broadcast is sent. For
            // example, {"type":2,"vcnt":5} becomes BROADCAST_NEW_VIEWER with vcnt 5.
            int type = json.getInt("type");
            if (type == 0) {
                Intent intent = new Intent("BROADCAST_NEW_COMMENT");
                CommentItem commentItem  = CommentItem.createFromJson(json);
                intent.putExtra("COMMENT", commentItem);
                LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent);
            } else if (type == 2) {
                Intent intent = new Intent("BROADCAST_NEW_VIEWER");
                intent.putExtra("vcnt", json.getInt("vcnt"));
                LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent);
            } else if (type == 8) {
                Intent intent = new Intent("BROADCAST_NEW_VIEW");
                intent.putExtra("avatar", json.getString("avatar"));
                intent.putExtra("username", json.getString("username"));
                intent.putExtra("idUser", json.getLong("idUser"));
                LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent);
            } else if (type == 6) {
                Intent intent = new Intent("ID_UPDATE_PERMISSION");
                intent.putExtra("idUser", json.getLong("idUser"));
                intent.putExtra("blocked", json.getBoolean("blocked"));
                LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent);
            } else if (type == 5) {
                Intent intent = new Intent("BROADCAST_BLOCK_USER");
                intent.putExtra("idUser", json.getLong("idUser"));
                LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent);
            } else if (type == 13) {
                Intent intent = new Intent("DEBATE_GUEST_STREAM_STARTED");
                intent.putExtra("idUser", json.getLong("idUser"));
                intent.putExtra("rtmp_url", json.getString("rtmp_url"));
                intent.putExtra("avatar", json.getString("avatar"));
                intent.putExtra("username", json.getString("username"));
                LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent);
            } else if (type == 12) {
                Intent intent = new Intent("BROADCAST_NEW_LIKE");
                LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent);
            } else if (type == 3) {
                Intent intent = new Intent("BROADCAST_LIVE_ENDED");
                LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent);
            } else if (type == 11) {
                Intent intent = new Intent("BROADCAST_LIVE_HOST_ROTATION");
                intent.putExtra("rotate", json.getInt("rotate"));
                LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent);
            } else if (type == 16) {
                Intent intent = new Intent("BROADCAST_LIVE_DEBATER_ROTATION");
                intent.putExtra("rotate", json.getInt("rotate"));
                intent.putExtra("idMedia", json.getInt("idMedia"));
                LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent);
            } else if (type == 15) {
                Intent intent = new Intent("BROADCAST_LIVE_DEBATER_ENDED");
                LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent);
            } else {
                Timber.e("unknown type " + type);
            }
        } catch (Exception ex) {
            Timber.e(ex, ex.getMessage());
        }
    }

    public synchronized void create() {
        // A read timeout of 0 disables the client read timeout, so a quiet socket is not dropped
        // while waiting for messages.
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(0L, TimeUnit.MILLISECONDS).build();
        Request request = new Request.Builder()
                .url(Hosts.server() + "/ws/media/" + id)
                .build();
        // Each call builds a new client and replaces the stored socket reference.
        webSocket = client.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket1, Response response) {
                super.onOpen(webSocket1, response);
                // If onDestroy ran while this socket was connecting, it is closed at once with
                // reason "ok", so onClosed will not reconnect. The field is cleared only if it
                // still points at this socket. CHAT_AVAILABLE is broadcast in either case.
                synchronized (WebSocketHelper.this) {
                    if (closed && webSocket1 != null) {
                        webSocket1.close(1000, "ok");
                        if (webSocket == webSocket1) {
                            webSocket = null;
                        }
                    }
                }
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("CHAT_AVAILABLE"));
            }

            @Override
            public void onMessage(WebSocket webSocket1, String text) {
                super.onMessage(webSocket1, text);
                decodeMessage(context, text);
            }

            @Override
            public void onClosed(WebSocket webSocket1, int code, String reason) {
                super.onClosed(webSocket1, code, reason);
                // "ok" is the reason this class uses for deliberate closes; any other reason
                // schedules a reconnect, which checks closed itself.
                if (!reason.equals("ok")) {
                    reconnect();
                }
            }

            @Override
            public void onFailure(WebSocket webSocket1, Throwable t, Response response) {
                super.onFailure(webSocket1, t, response);
                // Failures reconnect only while the screen is active, so a failure after onDestroy
                // ends the cycle.
                if (!closed) {
                    reconnect();
                }
            }
        });
    }

    public synchronized void onResume() {
        closed = false;
        Timber.i("onResume");
        // A connection is made only when no socket is stored, which avoids a second one when bind
        // already created it. The 60 ms delay is posted to the main looper.
        if (webSocket == null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startWebSocket();
                }
            }, 60L);
        }
    }

    private void startWebSocket() {
        // create runs on its own thread rather than the main looper thread that posted it. create
        // is synchronized, so it cannot interleave with onResume or onDestroy.
        new Thread(new Runnable() {
            @Override
            public void run() {
                WebSocketHelper.this.create();
            }
        }).start();
    }

    private void reconnect() {
        // Retries wait 1000 ms and are scheduled only while not closed.
        if (!closed) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startWebSocket();
                }
            }, 1000L);
        }
    }

    /**
     * Closing with reason "ok" marks the close as deliberate for onClosed. Nulling the field lets
     * the next onResume open a new connection.
     */
    public synchronized void onDestroy() {
        Timber.i("onDestroy");
        closed = true;
        if (webSocket != null) {
            webSocket.close(1000, "ok");
        }
        webSocket = null;
    }
}
