/*
 * Hosts the live debate screen, keeping the display on while it is open. It waits until both
 * camera and microphone access are granted, then shows a DebateFragment built from the "ID" long
 * in the launching intent. If either grant is lacking, only the lacking ones are requested, and
 * the result callback checks both again before loading. startWebSocket opens a WebSocketHelper
 * keyed on a media id and binds it to this activity.
 */
package com.solletra.live;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import com.solletra.R;
import com.solletra.core.video.VideoInfo;
import com.solletra.utils.WebSocketHelper;
import com.trello.navi2.component.support.NaviAppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class DebateLiveActivity extends NaviAppCompatActivity{
    /**
     * Read from the "ID" extra and passed to DebateFragment.newInstance; it is 0 when the extra is
     * absent, but the intent must carry a non-null extras bundle.
     */
    private long id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_debate_room);
        id = getIntent().getExtras().getLong("ID", 0);

        // Camera and audio grants together load at once; otherwise the missing ones are requested.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            load();
        } else {
            askForCameraPermission();
        }
    }

    /**
     * Requests only the permissions still denied, so a user who granted the camera earlier is
     * asked only for audio; if both turn out granted already, it loads directly.
     */
    private void askForCameraPermission(){
        List<String> permissions = new ArrayList<>();
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
            permissions.add(Manifest.permission.CAMERA);
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED){
            permissions.add(Manifest.permission.RECORD_AUDIO);
        }
        if(!permissions.isEmpty()){
            // Request code 200 links this request to the matching case in
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), 200);
        } else{
            load();
        }
    }

    private void load(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container,  DebateFragment.newInstance(id));
        fragmentTransaction.commit();
        // Runs the replace immediately, so the fragment is attached before the calling method
        // returns rather than on a later loop pass.
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode)
        {
            case 200:
                // Checks the live grant state instead of grantResults, so loading requires both
                // permissions even when only one was asked for; if either is refused, the
                // container stays empty.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                    load();
                }
                break;
        }
    }

    /**
     * Each call creates a new helper with the application context and binds it to this activity.
     */
    public void startWebSocket(VideoInfo info) {
        WebSocketHelper helper = new WebSocketHelper(String.valueOf(info.getIdMedia()), getApplicationContext());
        helper.bind(this, true);
    }
}
