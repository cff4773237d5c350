/*
 * Hosts the share screen. It reads the media ID from the launching intent, keeps the send button
 * hidden until ShareWithAdapter reports a selection through showSendButton, and on send hands the
 * ID to the ShareWithFragment in the share_with_fragment container.
 */
package com.solletra.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solletra.core.BaseActivity;
import com.solletra.core.VideoItem;
import com.solletra.messenger.core.R;

public class ShareWithActivity extends BaseActivity {

    @BindView(R.id.send)
    ImageButton sendButton;

    private long id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(2131034132, 2131034126);
        super.onCreate(savedInstanceState);
        setContentView(2130968617);
        ButterKnife.bind(this);
        // INVISIBLE rather than GONE keeps the button's space in the layout.
        sendButton.setVisibility(View.INVISIBLE);
        Intent intent = getIntent();
        // A missing ID extra yields 0.
        id = intent.getLongExtra("ID", 0);
    }

    @OnClick(R.id.back)
    public void onBack() {
        finish();
    }

    @OnClick(R.id.send)
    public void onSend() {
        ShareWithFragment fragment = (ShareWithFragment) getSupportFragmentManager().findFragmentById(R.id.share_with_fragment);
        fragment.send(id);
    }

    public void showSendButton(boolean status) {
        sendButton.setVisibility(status? View.VISIBLE : View.INVISIBLE);
    }

    public static Intent getIntent(Context context, String hash, VideoItem item) {
        Intent intent = new Intent(context, ShareWithActivity.class);
        intent.putExtra("hash", hash);
        // The ID key must match the one onCreate reads.
        intent.putExtra("ID", item.getIdMedia());
        return intent;
    }
}
