package com.solletra.messenger.core.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.solletra.core.BaseActivity;
import com.solletra.messenger.core.R;
import com.bumptech.glide.Glide;

/**
 * Shows one chat picture on the whole screen; a tap closes it. The url may be a local file path
 * while the picture is still uploading.
 */
public class ChatMessageActivity extends BaseActivity {

    public static Intent createIntent(Context context, String url) {
        Intent intent = new Intent(context, ChatMessageActivity.class);
        intent.putExtra("url", url);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_message);

        ImageView picture = findViewById(R.id.picture);
        Glide.with(this).load(getIntent().getStringExtra("url")).into(picture);
        picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
