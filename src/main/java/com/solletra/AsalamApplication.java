package com.solletra;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;

import com.facebook.FacebookSdk;
import com.solletra.core.network.GoProManager;
import com.solletra.core.network.NetworkChangeReceiver;
import com.solletra.messenger.core.ChatDelegate;
import com.solletra.messenger.core.ChatManager;
import com.vk.sdk.VKSdk;

import timber.log.Timber;

/**
 * The app's Application: sets up logging and the SDKs, listens to the network, keeps the inbox
 * socket through ChatManager and remembers whether an action camera is reachable. When the camera
 * appears while the app is in front and no live preview runs, its dialog opens.
 */
public class AsalamApplication extends Application implements ChatDelegate {

    private boolean goPro;
    private boolean inPreview;
    private boolean inForeground;

    @Override
    public void onCreate() {
        super.onCreate();
        Timber.plant(new Timber.DebugTree());
        FacebookSdk.sdkInitialize(this);
        VKSdk.initialize(this);

        registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        BroadcastReceiver goProReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                goPro = "GO_PRO_AVAILABLE".equals(intent.getAction());
                if (goPro && inForeground && !inPreview) {
                    openGoProActivity();
                }
            }
        };
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(goProReceiver, new IntentFilter("GO_PRO_AVAILABLE"));
        broadcastManager.registerReceiver(goProReceiver, new IntentFilter(GoProManager.GO_PRO_UNAVAILABLE));

        ChatManager.getInstance().activate(this);
    }

    public boolean isGoPro() {
        return goPro;
    }

    public void openGoProActivity() {
        Intent intent = new Intent(this, GoProDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * True while the live screen shows the camera preview: the camera dialog must not cover it.
     */
    public void setInPreview(boolean inPreview) {
        this.inPreview = inPreview;
    }

    @Override
    public void registerActivityLifecycleCallbacks(ChatManager chatManager) {
        super.registerActivityLifecycleCallbacks(chatManager);
    }

    @Override
    public void foreground() {
        inForeground = true;
    }

    @Override
    public void background() {
        inForeground = false;
    }
}
