/*
 * Hosts the player fragment in a single frame layout and forwards activity results to it. When the
 * launch intent carries a "notify_id" extra, it cancels that notification and asks PlayerManager
 * to preload the media named by the "ID" extra. On first creation it builds the fragment from the
 * intent extras; after recreation it reuses the fragment the fragment manager restored.
 */
package com.solletra.player;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.solletra.core.BaseActivity;
import com.solletra.core.PlayerManager;
import com.solletra.core.Route;

import timber.log.Timber;

public class PlayerActivity extends BaseActivity {

    private PlayerActivityFragment playerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        // The same "ID" extra reaches the fragment through its arguments; here it is only used for
        // the preload call.
        String id = getIntent().getStringExtra("ID");

        if (getIntent() != null && getIntent().hasExtra("notify_id")) {
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancelling by the id taken from the extra removes the notification that opened this
            // screen.
            mNotificationManager.cancel(getIntent().getIntExtra("notify_id", 0));

            PlayerManager.preload(getApplicationContext(), id);
        }


        /* Initialize fragment */
        if (savedInstanceState == null) {
            // Only on first creation; after recreation the restored fragment is looked up instead,
            // so a second player is not added.
            Timber.i("init video fragment");
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            // The whole extras bundle, including "ID", becomes the fragment's arguments.
            playerFragment = PlayerActivityFragment.getInstance(getIntent().getExtras());
            fragmentTransaction.replace(R.id.frame_layout, playerFragment);
            fragmentTransaction.commit();
            // Runs the commit immediately, so the fragment is attached before onCreate returns.
            fragmentManager.executePendingTransactions();
        } else {
            // This can be null if no fragment was restored in the frame, which is why
            // onActivityResult checks before forwarding.
            playerFragment = (PlayerActivityFragment) getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The field is set on first creation and looked up again after the activity is recreated
        if (playerFragment != null) {
            playerFragment.onActivityResult(requestCode, resultCode, data);
        }

        Timber.d("onActivityResult");
    }

    @Override
    public Route getRoute() {
        return route;
    }
}
