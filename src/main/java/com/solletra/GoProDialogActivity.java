/*
 * Runs a screen that connects to a camera on the current Wi-Fi network and shows its status,
 * battery and free space. On creation it binds views, builds a connector, listens for local
 * "unavailable" and "disconnected" broadcasts, and starts a background connection attempt in
 * test(). A successful connection reaches navToControlActivity, which registers this activity as
 * the camera's observer and starts status updates that arrive in onDataChanged. A disconnect
 * broadcast switches the screen to a disconnected look, and a new intent while disconnected
 * switches it back and retries the connection. Wi-Fi discovery starts only after location
 * permission is granted, then runs between onStart and onStop.
 */
package com.solletra;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solletra.core.network.GoProManager;
import com.solletra.live.LiveActivity;
import com.solletra.live.gopro.CustomCameraSettingStrings;
import com.torterex.wsdk.domain.camera.CameraFacade;
import com.torterex.wsdk.domain.camera.GoProCamera;
import com.torterex.wsdk.domain.camera.GpNetworkType;
import com.torterex.wsdk.domain.camera.ICameraObserver;
import com.torterex.wsdk.domain.camera.connect.GpCameraConnector;
import com.torterex.wsdk.domain.camera.connect.model.GpConnectionResponse;
import com.torterex.wsdk.domain.camera.constants.CameraFields;
import com.torterex.wsdk.domain.camera.constants.CameraModelStrings;
import com.torterex.wsdk.domain.camera.discover.GpCameraDiscoverer;
import com.torterex.wsdk.domain.camera.discover.GpScanRecord;
import com.torterex.wsdk.domain.camera.discover.contract.IConnectionListener;
import com.torterex.wsdk.domain.camera.discover.contract.IDiscoveryListener;
import com.torterex.wsdk.domain.camera.discover.contract.IWifiPairingHelper;

import java.util.EnumSet;
import java.util.List;

import timber.log.Timber;

public class GoProDialogActivity extends AppCompatActivity implements ICameraObserver, IConnectionListener {

    @BindView(com.solletra.messenger.core.R.id.parent)
    ViewGroup parentView;
    @BindView(R.id.status)
    TextView statusView;
    @BindView(R.id.dismiss_button)
    Button dismissButton;
    @BindView(R.id.battery)
    TextView batteryText;
    @BindView(R.id.space)
    TextView spaceText;
    @BindView(R.id.open_preview)
    Button openPreview;
    @BindView(R.id.statistics)
    ViewGroup statisticView;

    /**
     * Camera from the last successful connection; stays null until then, so every use of it is
     * null-checked.
     */
    private GoProCamera camera;
    private GpCameraDiscoverer mGpCameraDiscoverer;
    private GpCameraConnector mGpConnector;

    private BroadcastReceiver receiver;
    /**
     * Starts true so the first disconnect broadcast changes the screen; goProDisconnected and
     * onNewIntent each act only when it holds the opposite state and then flip it.
     */
    private boolean goProConnected = true;
    /**
     * Value returned by startStatusUpdating, handed back to stopStatusUpdating on the same camera
     * to end those updates.
     */
    private String statusUpdatingString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_go_pro_dialog);
        ButterKnife.bind(this);

        // Instantiate a connector object to manage connecting to a camera
        mGpConnector = createConnectorWithCustomDisplayString();

        // One receiver handles both broadcast actions, and every broadcast is treated as a
        // disconnect.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                goProDisconnected();
            }
        };
        // Registered under two filters; the single unregisterReceiver call in onDestroy removes it
        // for both.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(GoProManager.GO_PRO_UNAVAILABLE));
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("gopro.intent.action.DISCONNECTED_WIFI"));

        // The connection attempt starts at once, before and regardless of the location permission
        // check below; it does not depend on discovery.
        test();

        // Discovery begins here only if coarse location is already granted; otherwise wifi() waits
        // for onRequestPermissionsResult with request code 1.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // Explain first when an explanation is needed, then request the permission.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                Toast.makeText(this, "Location access is needed to find the camera", Toast.LENGTH_LONG).show();
            }

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                    1);
        } else {
            wifi();
        }
    }

    /**
     * connect() blocks, so it runs in doInBackground and its result is handled on the UI thread in
     * onPostExecute.
     */
    private void test() {
        new AsyncTask<Void, Void, GpConnectionResponse>() {

            @Override
            protected GpConnectionResponse doInBackground(Void... params) {
                return connect();
            }

            @Override
            protected void onPostExecute(GpConnectionResponse gpConnectionResponse) {
                // A null response comes from an interrupted connect() and is ignored without a
                // message.
                if (gpConnectionResponse != null) {
                    if (gpConnectionResponse.isSuccess()) {
                        navToControlActivity(gpConnectionResponse.getCamera());
                    } else {
                        Timber.e("connect error: " + gpConnectionResponse.getErrorMessage());
                        Toast.makeText(GoProDialogActivity.this, "Couldn't connect", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }.execute();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Code 1 matches the requestPermissions call in onCreate; other codes are ignored.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                boolean granted = false;
                // Granting either of the two requested permissions is enough; an empty array
                // (cancelled request) leaves granted false, so discovery never starts.
                for (int result : grantResults) {
                    if (result == PackageManager.PERMISSION_GRANTED) {
                        granted = true;
                    }
                }
                if (granted) {

                    // Location permission granted, start camera discovery.
                    wifi();
                }
                return;
            }
        }
    }

    /**
     * Builds a discoverer limited to Wi-Fi and starts it; the listener only logs changes, so
     * connecting still relies on test().
     */
    private void wifi() {
        mGpCameraDiscoverer = new GpCameraDiscoverer(this, EnumSet.of(GpNetworkType.WIFI), new IDiscoveryListener<GpScanRecord>() {
            @Override
            public void onDiscoveredRecordsChanged(GpCameraDiscoverer gpCameraDiscoverer, List<GpScanRecord> gpScanRecords) {
                Timber.d("Changed");
            }
        });
        Timber.d("start discovery");
        mGpCameraDiscoverer.startDiscovery();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Null until wifi() has run, so before permission is granted there is nothing to restart.
        if (mGpCameraDiscoverer != null) {
            mGpCameraDiscoverer.startDiscovery();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mGpCameraDiscoverer != null) {
            mGpCameraDiscoverer.stopDiscovery();
        }
    }

    /**
     * Use the connector to connect to the camera on the current Wifi network.
     */
    private GpConnectionResponse connect() {
        // Returns the connector's response, or null when the blocking call is interrupted.
        GpConnectionResponse connectRequestResult;
        try {
            connectRequestResult = mGpConnector.connectOnCurrentWifiNetwork(this);
        } catch (InterruptedException e) {
            Timber.w(e);
            connectRequestResult = null;
        }
        return connectRequestResult;
    }

    private void navToControlActivity(GoProCamera camera) {
        // Ends status updates on a previously connected camera, using its stored value, before it
        // is replaced.
        if (this.camera != null) {
            this.camera.stopStatusUpdating(statusUpdatingString);
        }
        this.camera = camera;
        camera.registerObserver(this);
        String model = CameraModelStrings.toDisplayString(camera.getModelString());
        statusView.setText(getString(R.string.gopro_connected, model));

        // Must come after registerObserver so that updates reach onDataChanged; the returned value
        // is kept for stopDiscovery-free cleanup in onDestroy and on reconnection.
        statusUpdatingString = camera.startStatusUpdating();
        statisticView.setVisibility(View.VISIBLE);
    }

    private GpCameraConnector createConnectorWithCustomDisplayString() {
        return new GpCameraConnector(this, new CustomCameraSettingStrings(this));
    }

    @Override
    protected void onDestroy() {
        // Stops discovery and camera updates so that no callbacks reach this activity once it is
        // gone.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(receiver);
        if (mGpCameraDiscoverer != null) {
            mGpCameraDiscoverer.stopDiscovery();
        }
        if (camera != null) {
            camera.unregisterObserver(this);
            camera.stopStatusUpdating(statusUpdatingString);
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only a disconnected screen reacts: it restores the connected look, animating the
        // background from disconnected to connected color over 300 ms, then retries the
        // connection.
        if (!goProConnected) {
            goProConnected = true;
            statusView.setText(getString(R.string.gopro_connected_title));
            openPreview.setVisibility(View.VISIBLE);
            dismissButton.setVisibility(View.GONE);
            int colorFrom = getResources().getColor(com.solletra.messenger.core.R.color.gopro_disconnected_background);
            int colorTo = getResources().getColor(com.solletra.messenger.core.R.color.gopro_connected_background);
            int duration = 300;
            ObjectAnimator.ofObject(parentView, "backgroundColor", new ArgbEvaluator(), colorFrom, colorTo).setDuration(duration).start();
            test();
        }
    }

    private void goProDisconnected() {
        // Repeated broadcasts after the first do nothing until onNewIntent sets the flag back to
        // true.
        if (goProConnected) {
            if (camera != null) {
                // Stops onDataChanged updates so hidden statistics are not refreshed.
                camera.unregisterObserver(this);
            }

            goProConnected = false;
            statisticView.setVisibility(View.GONE);
            statusView.setText(getString(R.string.gopro_not_connected));

            dismissButton.setVisibility(View.VISIBLE);
            openPreview.setVisibility(View.GONE);

            int colorFrom = getResources().getColor(com.solletra.messenger.core.R.color.gopro_connected_background);
            int colorTo = getResources().getColor(com.solletra.messenger.core.R.color.gopro_disconnected_background);
            int duration = 300;
            ObjectAnimator.ofObject(parentView, "backgroundColor", new ArgbEvaluator(), colorFrom, colorTo).setDuration(duration).start();
        }
    }


    @OnClick(R.id.dismiss_button)
    public void dismiss() {
        finish();
    }

    @OnClick(R.id.open_preview)
    public void openCamera() {
        Intent intent = new Intent(this, LiveActivity.class);
        intent.setAction("GoProMode");
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back does not simply close this screen; confirming starts FinishActivity and finishes
        // this one, and "no" just dismisses the dialog.
        new AlertDialog.Builder(this)
                .setTitle("Confirmation dialog")
                .setMessage("Are you sure you want to close application?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(GoProDialogActivity.this, FinishActivity.class);
                        // NEW_TASK with CLEAR_TASK clears the existing activities of the task
                        // before FinishActivity starts.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    @Override
    public void onConnectionStatusChanged(int status) {
        Timber.d(toString(status));
    }

    /**
     * Maps a connection status code to a log text, e.g. 1 gives "Connecting..." and an unlisted 4
     * gives "Error - 4".
     */
    private String toString(int connectionState) {
        String toReturn;
        switch (connectionState) {
            case 1: // connecting
                toReturn = "Connecting...";
                break;
            case 2: // connected
                // Status 2 also calls getGoProInfo as a side effect of building the text.
                getGoProInfo();
                toReturn = "Connected!";
                break;
            case 5: // timeout
                toReturn = "Timeout";
                break;
            case 3: // disconnected
                toReturn = "Disconnected";
                break;
            default:
                toReturn = "Error - " + connectionState;
                break;
        }
        return toReturn;
    }

    private void getGoProInfo() {
    }

    @Override
    public void onWifiPairingNeeded(IWifiPairingHelper pairingHelper, int reason) {

    }

    @Override
    public void onDataChanged(final GoProCamera goProCamera, final CameraFacade cameraFacade, EnumSet<CameraFields> changedFields) {
        // Views may only be changed on the UI thread, so the updates are posted there; if the
        // callback already runs on it, the runnable runs at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String battery = cameraFacade.getCameraBatteryText();

                batteryText.setText(getString(R.string.gopto_battery_status, battery));

                // Divides the remaining space by 1024 twice, e.g. 2097152 becomes 2 before " gb"
                // is appended.
                String gb = (goProCamera.getRemainingSpace() / 1024 / 1024) + " gb";

                spaceText.setText(getString(R.string.media_stats_mb_left, gb));
            }
        });
    }
}
