/*
 * Shows the other user's name and avatar from the intent extras, adds one ChatFragment, and tells
 * it which chat to open each time its view is created. A CHAT_OPENED broadcast carries the room
 * id, which the receiver stores and hands to ChatManager.openChat. The two createIntent overloads
 * fill either the ID extra or the idUser extra, and open checks ID first. onDestroy unregisters
 * the receiver and closes the stored room in ChatManager.
 */
package com.solletra.messenger.core.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solletra.core.BaseActivity;
import com.solletra.messenger.core.ChatManager;
import com.solletra.messenger.core.R;
import com.bumptech.glide.Glide;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * Chat screen: the other user's avatar and name over ChatFragment, which opens the room given to
 * createIntent, or the room with the given user (the server makes one when none is stored). While
 * the room is open, ChatManager raises no notifications for it.
 */
public class ChatActivity extends BaseActivity {

    /**
     * Room id from the latest CHAT_OPENED broadcast; it stays null until one arrives, and
     * onDestroy passes it to closeChat either way.
     */
    private String idChat;

    private final BroadcastReceiver chatOpenedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast's id is used even for a chat started by user id, so the room is known
            // here once the chat is open.
            idChat = intent.getStringExtra("ID");
            ChatManager.getInstance().openChat(idChat);
        }
    };

    /**
     * Opens a known room; open() uses this ID extra whenever it is present.
     */
    public static Intent createIntent(Context context, String idRoom, String avatar, String username) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("ID", idRoom);
        intent.putExtra("avatar", avatar);
        intent.putExtra("username", username);
        return intent;
    }

    /**
     * For a user whose room id is not known; open() falls back to idUser only when the intent
     * carries no ID extra.
     */
    public static Intent createIntent(Context context, long idUser, String avatar, String username) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("idUser", idUser);
        intent.putExtra("avatar", avatar);
        intent.putExtra("username", username);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        TextView usernameView = findViewById(R.id.username);
        usernameView.setText(getIntent().getStringExtra("username"));
        ImageView avatarView = findViewById(R.id.avatar);
        // The avatar is cropped to a circle as it loads.
        Glide.with(this).load(getIntent().getStringExtra("avatar")).bitmapTransform(new CropCircleTransformation(this)).into(avatarView);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Registered in onCreate, before the fragment commit runs, so a CHAT_OPENED sent while the
        // fragment opens is received.
        LocalBroadcastManager.getInstance(this).registerReceiver(chatOpenedReceiver, new IntentFilter("CHAT_OPENED"));

        // The chat is opened as soon as the fragment has its views, also after a recreation,
        // before its loader reads the room.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment fragment, View view, Bundle savedInstanceState) {
                // Only a ChatFragment is told to open; the false flag means fragments in child
                // fragment managers are not reported.
                if (fragment instanceof ChatFragment) {
                    open((ChatFragment) fragment);
                }
            }
        }, false);

        // On recreation the fragment manager restores the ChatFragment, and adding another would
        // stack a second one over it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new ChatFragment())
                    .commit();
        }
    }

    private void open(ChatFragment fragment) {
        String idRoom = getIntent().getStringExtra("ID");
        if (idRoom != null) {
            fragment.openRoom(idRoom);
        } else {
            // getLongExtra gives 0 when idUser is absent, so an intent with neither extra opens
            // user 0.
            fragment.open(getIntent().getLongExtra("idUser", 0));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(chatOpenedReceiver);
        // Runs even if no broadcast came, in which case closeChat receives null.
        ChatManager.getInstance().closeChat(idChat);
    }
}
