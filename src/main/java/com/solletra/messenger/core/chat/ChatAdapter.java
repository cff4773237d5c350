package com.solletra.messenger.core.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solletra.messenger.core.R;
import com.solletra.messenger.core.chat.holder.ChatBaseViewHolder;
import com.solletra.messenger.core.chat.holder.ChatDateViewHolder;
import com.solletra.messenger.core.chat.holder.ChatDebateOwnerViewHolder;
import com.solletra.messenger.core.chat.holder.ChatDebateViewHolder;
import com.solletra.messenger.core.chat.holder.ChatEmptyViewHolder;
import com.solletra.messenger.core.chat.holder.ChatMessageViewHolder;
import com.solletra.messenger.core.chat.holder.ChatOwnerMessageViewHolder;
import com.solletra.messenger.core.chat.holder.ChatPictureOwnerViewHolder;
import com.solletra.messenger.core.chat.holder.ChatPictureViewHolder;
import com.solletra.messenger.core.chat.holder.ChatShareOwnerViewHolder;
import com.solletra.messenger.core.chat.holder.ChatShareViewHolder;
import com.solletra.messenger.core.chat.holder.ChatVideoOwnerViewHolder;
import com.solletra.messenger.core.chat.holder.ChatVideoViewHolder;
import com.solletra.messenger.core.chat.holder.ChatVoiceMessageOwnerViewHolder;
import com.solletra.messenger.core.chat.holder.ChatVoiceMessageViewHolder;
import com.solletra.messenger.core.model.ChatMessage;
import com.solletra.messenger.core.voice.AudioPlayerDelegate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The messages of one chat, newest first (FloatingLayoutManager lays them out reversed, so the
 * newest is at the bottom), with a date header above each day. Changes are merged and sorted on a
 * worker thread and handed to the list on the main thread; isInProcess is true meanwhile. A message
 * is matched by its server id, or else by its local id, so a message that arrives again replaces
 * the one shown.
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatBaseViewHolder> implements ChatVoiceMessageViewHolder.OnTogglePlay {

    static final int TEXT = 1;
    static final int VOICE = 2;
    static final int VIDEO = 3;
    static final int PICTURE = 4;
    static final int SHARE = 5;
    static final int DEBATE = 6;
    /**
     * Added to the message type for the user's own messages.
     */
    static final int OWNER = 100;
    /**
     * View type of the date headers, which FloatingLayoutManager looks for.
     */
    static final int DATE = -2;
    /**
     * View type of a message of an unknown type: an empty row.
     */
    static final int EMPTY = -1;

    private final Context context;
    private final LayoutInflater inflater;
    private final long idUser;
    private final AudioPlayerDelegate audioPlayerDelegate;
    private final BroadcastReceiver timerReceiver;

    /**
     * Read and written only on the worker thread.
     */
    private final List<ChatMessage> messages = new ArrayList<>();
    /**
     * What the list shows, headers included; replaced only on the main thread.
     */
    private List<ChatMessage> items = new ArrayList<>();
    private int headersCount;
    private int pendingChanges;
    private ChatMessage playingMessage;

    private final HandlerThread workerThread;
    private final Handler worker;
    private final Handler main = new Handler(Looper.getMainLooper());

    private final Comparator<ChatMessage> newestFirst = new Comparator<ChatMessage>() {
        @Override
        public int compare(ChatMessage first, ChatMessage second) {
            return Long.compare(second.getDateadded(), first.getDateadded());
        }
    };

    /**
     * idUser is the signed-in user: messages from that id use the owner rows.
     */
    public ChatAdapter(Fragment fragment, long idUser) {
        this.context = fragment.getContext();
        this.inflater = LayoutInflater.from(context);
        this.idUser = idUser;
        this.audioPlayerDelegate = new AudioPlayerDelegate(context);

        workerThread = new HandlerThread("ChatAdapter");
        workerThread.start();
        worker = new Handler(workerThread.getLooper());

        // The playing voice message shows the remaining time; when it ends it stops and shows its
        // duration again.
        timerReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (playingMessage != null) {
                    if (intent.getBooleanExtra("IS_ENDED", false)) {
                        playingMessage.setActive(false);
                        playingMessage.setCurrentTime(null);
                    } else {
                        playingMessage.setCurrentTime(intent.getStringExtra("TIMER_STRING"));
                    }
                    notifyPlayingChanged();
                }
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(timerReceiver, new IntentFilter("ACTION_TIMER_UPDATE"));
    }

    @Override
    public int getItemViewType(int position) {
        ChatMessage message = items.get(position);
        int type = message.getType();
        if (type == DATE) {
            return DATE;
        }
        if (type < TEXT || type > DEBATE) {
            return EMPTY;
        }
        return message.getIdUser() == idUser ? type + OWNER : type;
    }

    @Override
    public ChatBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TEXT:
                return new ChatMessageViewHolder(inflate(R.layout.holder_chat_message, parent));
            case TEXT + OWNER:
                return new ChatOwnerMessageViewHolder(inflate(R.layout.holder_chat_message_owner, parent));
            case VOICE: {
                ChatVoiceMessageViewHolder holder = new ChatVoiceMessageViewHolder(inflate(R.layout.holder_chat_voice, parent));
                holder.listener = this;
                return holder;
            }
            case VOICE + OWNER: {
                ChatVoiceMessageViewHolder holder = new ChatVoiceMessageOwnerViewHolder(inflate(R.layout.holder_chat_voice_owner, parent));
                holder.listener = this;
                return holder;
            }
            case VIDEO:
                return new ChatVideoViewHolder(inflate(R.layout.holder_chat_video, parent));
            case VIDEO + OWNER:
                return new ChatVideoOwnerViewHolder(inflate(R.layout.holder_chat_video_owner, parent), context);
            case PICTURE:
                return new ChatPictureViewHolder(inflate(R.layout.holder_chat_picture, parent), context);
            case PICTURE + OWNER:
                return new ChatPictureOwnerViewHolder(inflate(R.layout.holder_chat_picture_owner, parent), context);
            case SHARE:
                return new ChatShareViewHolder(inflate(R.layout.holder_chat_share, parent), context);
            case SHARE + OWNER:
                return new ChatShareOwnerViewHolder(inflate(R.layout.holder_chat_share_owner, parent), context);
            case DEBATE:
                return new ChatDebateViewHolder(inflate(R.layout.holder_chat_debate, parent), context);
            case DEBATE + OWNER:
                return new ChatDebateOwnerViewHolder(inflate(R.layout.holder_chat_debate_owner, parent), context);
            case DATE:
                return new ChatDateViewHolder(inflate(R.layout.holder_chat_date, parent));
            default:
                return new ChatEmptyViewHolder(inflate(R.layout.holder_chat_empty, parent));
        }
    }

    private View inflate(int layout, ViewGroup parent) {
        return inflater.inflate(layout, parent, false);
    }

    @Override
    public void onBindViewHolder(ChatBaseViewHolder holder, int position) {
        holder.bind(context, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public ChatMessage getItem(int position) {
        return items.get(position);
    }

    public int getHeadersCount() {
        return headersCount;
    }

    /**
     * True while a change is being merged, so the item count is not yet final.
     */
    public boolean isInProcess() {
        return pendingChanges > 0;
    }

    /**
     * Adds a page of messages, from the server or the local store.
     */
    public void addAll(final ChatMessage[] page) {
        change(new Runnable() {
            @Override
            public void run() {
                for (ChatMessage message : page) {
                    merge(message);
                }
            }
        });
    }

    public void append(final ChatMessage message) {
        change(new Runnable() {
            @Override
            public void run() {
                merge(message);
            }
        });
    }

    /**
     * Puts the message in place of the one with this local id (an upload placeholder).
     */
    public void replace(final String localId, final ChatMessage message) {
        change(new Runnable() {
            @Override
            public void run() {
                for (int i = messages.size() - 1; i >= 0; i--) {
                    if (localId.equals(messages.get(i).getLocalId())) {
                        messages.remove(i);
                    }
                }
                if (message != null) {
                    merge(message);
                }
            }
        });
    }

    /**
     * Stops merging and listening for the voice player; called when the chat screen goes.
     */
    public void onDestroy() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(timerReceiver);
        audioPlayerDelegate.destroy();
        workerThread.quit();
    }

    @Override
    public void onTogglePlay(String url, int position) {
        ChatMessage message = items.get(position);
        // Only one voice message plays: the one that played before is shown stopped.
        if (playingMessage != null && playingMessage != message) {
            playingMessage.setActive(false);
            playingMessage.setCurrentTime(null);
            notifyPlayingChanged();
        }
        playingMessage = message;
        audioPlayerDelegate.setSourceAndPlay(url, message.getDuration());
    }

    private void notifyPlayingChanged() {
        int position = items.indexOf(playingMessage);
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    /**
     * Runs the change on the worker, then shows the sorted list with its date headers.
     */
    private void change(final Runnable change) {
        pendingChanges++;
        worker.post(new Runnable() {
            @Override
            public void run() {
                change.run();
                Collections.sort(messages, newestFirst);
                final List<ChatMessage> built = withDateHeaders(messages);
                final int headers = built.size() - messages.size();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        pendingChanges--;
                        headersCount = headers;
                        items = built;
                        notifyDataSetChanged();
                    }
                });
            }
        });
    }

    private void merge(ChatMessage message) {
        String key = key(message);
        if (key != null) {
            for (int i = 0; i < messages.size(); i++) {
                if (key.equals(key(messages.get(i)))) {
                    // A voice message that is playing stays as shown, with the player's state.
                    if (!messages.get(i).isActive()) {
                        messages.set(i, message);
                    }
                    return;
                }
            }
        }
        messages.add(message);
    }

    private static String key(ChatMessage message) {
        return message.getIdMessage() != null ? message.getIdMessage() : message.getLocalId();
    }

    /**
     * After the oldest message of each day (above it on screen) comes a header with its date.
     */
    private static List<ChatMessage> withDateHeaders(List<ChatMessage> sorted) {
        List<ChatMessage> built = new ArrayList<>();
        Calendar day = Calendar.getInstance();
        Calendar nextDay = Calendar.getInstance();
        for (int i = 0; i < sorted.size(); i++) {
            ChatMessage message = sorted.get(i);
            built.add(message);

            boolean lastOfDay = i == sorted.size() - 1;
            if (!lastOfDay) {
                day.setTimeInMillis(message.getDateadded());
                nextDay.setTimeInMillis(sorted.get(i + 1).getDateadded());
                lastOfDay = day.get(Calendar.YEAR) != nextDay.get(Calendar.YEAR)
                        || day.get(Calendar.DAY_OF_YEAR) != nextDay.get(Calendar.DAY_OF_YEAR);
            }
            if (lastOfDay) {
                ChatMessage header = new ChatMessage();
                header.setType(DATE);
                header.setDateadded(message.getDateadded());
                built.add(header);
            }
        }
        return built;
    }
}
