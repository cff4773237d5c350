/*
 * Hosts the camera live-streaming screen, keeping the display on and placing a CameraFragment that
 * receives the application's GoPro flag. The application is marked as in preview from onCreate
 * until onDestroy clears it. onActivityResult relays each result as a local "ACTIVITY_RESULT"
 * broadcast, so in-process receivers can handle results aimed at this activity. startWebSocket
 * opens a WebSocketHelper keyed on the media id.
 */
package com.solletra.live;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.WindowManager;

import com.solletra.AsalamApplication;
import com.solletra.R;
import com.solletra.core.VideoItem;
import com.solletra.utils.WebSocketHelper;
import com.trello.navi2.component.support.NaviAppCompatActivity;

import timber.log.Timber;

public class LiveActivity extends NaviAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_live);

        Timber.i("New OnCreate Live Activity");
        AsalamApplication application  = (AsalamApplication) getApplication();
        boolean isGoPro = application.isGoPro();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container , CameraFragment.newInstance(isGoPro));
        fragmentTransaction.commit();
        // Runs the replace now, so CameraFragment is attached before the preview flag is set.
        fragmentManager.executePendingTransactions();
        application.setInPreview(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Extras "req", "res" and "intent" carry the request code, result code and result data;
        // LocalBroadcastManager delivers only within this process.
        Intent i = new Intent("ACTIVITY_RESULT");
        i.putExtra("req", requestCode );
        i.putExtra("res", resultCode );
        i.putExtra("intent", data);
        LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(getApplicationContext());
        mgr.sendBroadcast(i);
    }

    public void startWebSocket(VideoItem info){
        Timber.i("start webSocket for %d", info.getIdMedia());
        // This passes the activity itself as the helper's context, where the debate screen passes
        // the application context.
        WebSocketHelper helper = new WebSocketHelper(String.valueOf(info.getIdMedia()), this);
        helper.bind(this, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((AsalamApplication)getApplicationContext()).setInPreview(false);
    }
}
