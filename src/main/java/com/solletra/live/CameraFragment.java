/*
 * Runs the live broadcast screen. onCreateView builds a camera controller (GoPro or device camera)
 * on the preview and shows the settings pager. When the "GO_PRO" preferences say a stream is
 * already running, it instead restores the on-air fragment and the activity's web socket at once.
 * startStream publishes the VideoItem to the server; a reply with a URL makes the controller
 * stream to it, and stopStreaming shows statistics, stops the camera and tells the server. Local
 * broadcasts carry viewer and like counts and, in GoPro mode, start binding the process to a
 * cellular network. A Google API client, connected between onStart and onStop, supplies the last
 * location attached to each publish.
 */
package com.solletra.live;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solletra.core.BaseFragment;
import com.solletra.core.RetrofitCallback;
import com.solletra.core.ServiceBuilder;
import com.solletra.core.UserData;
import com.solletra.core.VideoItem;
import com.solletra.core.ViewModel;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.sg.lanronia.library.Logger;

import okhttp3.ResponseBody;
import retrofit2.Call;
import timber.log.Timber;

public class CameraFragment extends BaseFragment implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {


    /**
     * Package-private because CameraFragment_ViewBinding assigns both views during
     * ButterKnife.bind in onCreateView.
     */
    @BindView(R.id.viewpager)
    ViewPager pager;
    @BindView(R.id.preview)
    FrameLayout preview;

    /**
     * Created in onCreateView; the lifecycle callbacks and public camera methods dereference it,
     * so none may run before the view exists.
     */
    private ICameraController cameraController;
    /**
     * RTMP URL from the last successful publish reply; it stays null until then, and unreachable()
     * puts it in its analytics message.
     */
    private String url;
    /**
     * Start time of a restored stream, read from preferences; it stays 0 for a stream started from
     * this screen and is passed to the on-air fragment as "time".
     */
    private long startedTime;
    /**
     * The most recently added on-air fragment; startStreaming hands it the media id once the
     * server has assigned one.
     */
    private LiveOnAirFragment liveOnAirFragment;
    private String region;
    /**
     * The broadcast being published or restored; getIdLive and stopStreaming dereference it, so
     * they need startStream or a restored stream first.
     */
    private VideoItem videoItem;

    private BroadcastReceiver receiver;

    /**
     * Makes initReceiver build and register the receiver only once, although both onCreateView and
     * onResume call it.
     */
    private boolean initialized;
    private String hash;
    /**
     * viewCount holds the last "vcnt" value broadcast, not a sum, while likeCount grows by one per
     * like broadcast; both go to the statistics screen.
     */
    private int viewCount;
    private int likeCount;
    private boolean isGoPro;
    /**
     * Keeps registerReceivers from adding the same receiver to LocalBroadcastManager a second
     * time.
     */
    private boolean registered;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Set after a location permission is granted so that the next onConnected checks the device
     * location settings once.
     */
    private boolean requestOnReconnect;
    private Location mLastLocation;
    /**
     * Only created when no last location was cached; requestLocationUpdate reuses it for the
     * settings check.
     */
    private LocationRequest locationRequest;
    /**
     * Cellular network delivered by the callback; bindNetwork binds the process to it.
     */
    private Network network;
    /**
     * True from the first onAvailable until onLost, so repeated onAvailable calls do not rebind.
     */
    private boolean isCellSocketBinded;
    /**
     * Null until bind first runs, and null again after onDestroy; bind reads it to tell a first
     * request from a later one.
     */
    ConnectivityManager.NetworkCallback networkCallback;

    /**
     * The GoPro flag travels in the arguments so it survives fragment re-creation; onCreateView
     * reads it back.
     */
    public static CameraFragment newInstance(boolean isGoPro) {
        CameraFragment cameraFragment = new CameraFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean("GoProMode", isGoPro);
        cameraFragment.setArguments(arguments);
        return cameraFragment;
    }

    @Override
    protected ViewModel onCreateViewModel(ViewModel.State savedViewModelState) {
        return null;
    }

    @Override
    public void onStart() {
        // The client is built once per fragment instance but connected on every onStart and
        // disconnected in onStop, so onConnected runs again after each return to the foreground.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(getContext())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
        mGoogleApiClient.connect();
        super.onStart();
    }

    @Override
    public void onStop() {
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_camera, container, false);
        ButterKnife.bind(this, view);

        UserData userData = new UserData(getContext());
        // The user hash is needed by the controller's init, the published VideoItem and the
        // stopStream call.
        hash = userData.getHash();

        // getArguments() is null unless the fragment came from newInstance, in which case this
        // line throws.
        isGoPro = getArguments().getBoolean("GoProMode");
        if (isGoPro) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        SharedPreferences sharedPref = getContext().getSharedPreferences("GO_PRO", Context.MODE_PRIVATE);


        // A true "streaming" flag in the "GO_PRO" preferences means a broadcast is already
        // running, so the on-air screen is restored instead of the settings pager.
        boolean streaming = sharedPref.getBoolean("streaming", false);

        cameraController = CameraBuilder.build(isGoPro);
        // Initialised before either branch, so the controller is ready whether a stream is
        // restored or started later.
        cameraController.init(hash, getContext(), preview);

        if (streaming) {
            // Missing keys give id 0 and the current time, so a restored stream without a saved
            // start time appears to begin now.
            long id = sharedPref.getLong("id", 0);
            startedTime = sharedPref.getLong("time", System.currentTimeMillis());

            videoItem = new VideoItem();
            videoItem.setIdMedia(id);

            // true tells the on-air fragment the stream is already running, unlike the false
            // passed by startStream.
            openOnAirInterface(true);

            pager.setVisibility(View.GONE);

            ((LiveActivity) getActivity()).startWebSocket(videoItem);


        } else {
            LiveSettingsFragmentAdapter fragmentAdapter = new LiveSettingsFragmentAdapter(getChildFragmentManager(), isGoPro);
            pager.setAdapter(fragmentAdapter);

            pager.setOffscreenPageLimit(2);
        }

        // Builds and registers the broadcast receiver; the call from onResume is then a no-op.
        initReceiver();


        Answers.getInstance().logCustom(new CustomEvent("Live Screen"));

        return view;
    }

    /**
     * Creates the cellular NetworkCallback on the first call and does nothing more; on later calls
     * it rebinds the process to the network already stored. Registering the callback is left to
     * bind.
     */
    @TargetApi(21)
    private void init() {
        Timber.i("init()");
        if (networkCallback != null) {
            bindNetwork();
        } else {
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);

                    // Only the first available network after start or after onLost is taken; later
                    // ones are ignored.
                    if (!isCellSocketBinded) {
                        isCellSocketBinded = true;

                        // The callback can arrive after the fragment is detached; then the flag is
                        // still set but no network is stored or bound until onLost clears it.
                        if (getContext() != null) {
                            CameraFragment.this.network = network;
                            bindNetwork();
                        }
                    }
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);

                    isCellSocketBinded = false;
                }
            };
        }
    }

    /**
     * Binds the whole process to the stored network, so new sockets go over it:
     * bindProcessToNetwork on API 23 and up, the older static setProcessDefaultNetwork below. The
     * result boolean is only logged.
     */
    @TargetApi(21)
    private void bindNetwork() {
        if (getContext() != null) {
            ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

            Logger.d("Cell network is available");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Logger.d("setProcessDefaultNetwork " + cm.bindProcessToNetwork(network));
            } else {
                Logger.d("setProcessDefaultNetwork " + ConnectivityManager.setProcessDefaultNetwork(network));
            }
        }
    }

    /**
     * Runs on each "GO_PRO_MODE" broadcast. The first call has no callback yet: init creates one
     * and a cellular network with internet access is requested for it. Later calls find the
     * callback, let init rebind to the stored network, and return without a new request.
     */
    @TargetApi(21)
    private void bind() {
        if (getContext() != null) {
            // Read before init(), since init assigns networkCallback and would make every call
            // look like a repeat.
            boolean callbackRequested = networkCallback != null;
            CameraFragment.this.init();
            if (callbackRequested) {
                return;
            }

            ConnectivityManager cm = (ConnectivityManager)
                    getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkRequest.Builder reqNet = new NetworkRequest.Builder();
            reqNet.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            reqNet.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);

            final NetworkRequest networkRequest = reqNet.build();

            // The callback stays registered until onDestroy unregisters it.
            cm.requestNetwork(networkRequest, networkCallback);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // getRotation returns a Surface.ROTATION_* constant, not degrees, and that constant is
        // what the controller receives.
        int orientation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
        cameraController.setDisplayRotation(orientation);
    }


    @Override
    public void onPause() {
        super.onPause();

        cameraController.background();
    }

    @Override
    public void onResume() {
        super.onResume();

        initReceiver();

        cameraController.foreground();
    }

    /**
     * Fills in the user hash, region and live flag, switches to the on-air screen before the
     * server replies, then publishes through the event or the regular endpoint. Streaming only
     * begins in onResult once a reply with a URL arrives.
     */
    public void startStream(VideoItem videoItem, boolean event) {
        this.videoItem = videoItem;
        this.videoItem.setIdHash(hash);
        this.videoItem.setRegion(region);
        this.videoItem.setLive(true);

        openOnAirInterface(false);

        pager.setVisibility(View.GONE);

        if (event) {
            startEvent();
        } else {
            startTranslation();
        }
    }

    /**
     * Each call adds a new LiveOnAirFragment over R.id.container on the back stack and replaces
     * the liveOnAirFragment reference. executePendingTransactions applies the transaction now
     * instead of on a later main-loop pass.
     */
    private void openOnAirInterface(boolean started) {
        FragmentManager childFragmentManager = getChildFragmentManager();
        FragmentTransaction beginTransaction = childFragmentManager.beginTransaction();
        liveOnAirFragment = new LiveOnAirFragment();

        Bundle arguments = new Bundle();
        arguments.putParcelable("VIDEO", videoItem);
        arguments.putBoolean("isGoPro", isGoPro);
        arguments.putBoolean("started", started);
        arguments.putLong("time", startedTime);
        liveOnAirFragment.setArguments(arguments);

        beginTransaction.add(R.id.container, liveOnAirFragment);
        beginTransaction.addToBackStack(LiveOnAirFragment.class.getSimpleName());
        beginTransaction.commit();
        childFragmentManager.executePendingTransactions();
    }

    private void startEvent() {
        LiveService liveService = ServiceBuilder.build(LiveService.class);

        // A location is attached only if onConnected has already found one; otherwise the item is
        // published without it.
        if (mLastLocation != null) {
            videoItem.updateLocation(mLastLocation);
        }

        Call<ResponseBody> call = liveService.publishEvent(videoItem.generatePublishObject());
        call.enqueue(new RetrofitCallback<LiveResponse>(LiveResponse.class) {
            @Override
            protected void onFailure(String message) {
                // The failure is shown. No stream starts and the on-air screen stays shown.
                publishFailed(message);
            }

            @Override
            public void onSuccess(LiveResponse liveResponse) {
                // A reply without a URL counts as a refusal: its error text is shown and nothing
                // streams.
                if (liveResponse.getUrl() == null) {
                    publishFailed(liveResponse.getError());
                } else {
                    CameraFragment.this.onResult(liveResponse);
                }
            }
        });
    }

    /**
     * Same flow as startEvent, but through the regular publish endpoint instead of publishEvent.
     */
    private void startTranslation() {
        LiveService liveService = ServiceBuilder.build(LiveService.class);

        if (mLastLocation != null) {
            videoItem.updateLocation(mLastLocation);
        }

        Call<ResponseBody> call = liveService.publish(videoItem.generatePublishObject());
        call.enqueue(new RetrofitCallback<LiveResponse>(LiveResponse.class) {
            @Override
            protected void onFailure(String message) {
                publishFailed(message);
            }

            @Override
            public void onSuccess(LiveResponse liveResponse) {
                if (liveResponse.getUrl() == null) {
                    publishFailed(liveResponse.getError());
                } else {
                    CameraFragment.this.onResult(liveResponse);
                }
            }
        });
    }

    /**
     * A publish the server refused (a reply with its error and no RTMP URL) or that failed: the
     * message is shown and nothing is streamed.
     */
    private void publishFailed(String message) {
        Timber.e(message);
        Toast.makeText(preview.getContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * url and the media id must be set before startStreaming, which reads both. The activity is
     * null-checked because the reply can arrive after the fragment is detached.
     */
    private void onResult(LiveResponse liveResponse) {
        url = liveResponse.getUrl();

        videoItem.setIdMedia(liveResponse.getId());

        startStreaming();

        LiveActivity activity = (LiveActivity) getActivity();
        if (activity != null) {
            activity.startWebSocket(videoItem);
        }
    }

    /**
     * The receiver dispatches local broadcasts by action: viewer and like updates, stream
     * failures, network loss and the GoPro cellular request.
     */
    private void initReceiver() {
        if (!initialized) {
            initialized = true;

            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    switch (intent.getAction()) {

                        case "BROADCAST_NEW_VIEWER":
                            onNewViewer(intent.getExtras());
                            break;
                        case "BROADCAST_NEW_LIKE":
                            onNewLike();
                            break;
                        // A stream failure is only recorded as an analytics event.
                        case "FAILED_TO_STREAM":
                            unreachable();
                            break;

                        case "NETWORK_AVAILABLE":
                            onNetworkAvailable();
                            break;

                        case "NETWORK_UNAVAILABLE":
                            onNetworkUnavailable();
                            break;

                        // Starts or repeats binding the process to a cellular network.
                        case "GO_PRO_MODE":
                            bind();
                            break;

                    }
                }
            };

            registerReceivers();

        }
    }


    /**
     * Reads the "streaming" flag again: while a broadcast is meant to continue, the controller is
     * not destroyed and the process keeps its cellular binding. The receiver and the network
     * callback are released either way.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        SharedPreferences sharedPref = getContext().getSharedPreferences("GO_PRO", Context.MODE_PRIVATE);
        boolean streaming = sharedPref.getBoolean("streaming", false);

        if (!streaming) {
            if (cameraController != null) {
                cameraController.destroy();
            }
        }

        // Removes the receiver from every action it was registered for in registerReceivers.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);

        if (networkCallback != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            cm.unregisterNetworkCallback(networkCallback);
            networkCallback = null;
            // A stream that goes on past this fragment keeps the process on the cellular network.
            if (!streaming) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    cm.bindProcessToNetwork(null);
                } else {
                    ConnectivityManager.setProcessDefaultNetwork(null);
                }
            }
        }
    }

    private void onNetworkAvailable() {
    }

    /**
     * Losing the network is recorded like a stream failure, but only while the fragment is
     * attached.
     */
    private void onNetworkUnavailable() {
        if (getContext() != null) {
            unreachable();
        }
    }

    private void registerReceivers() {
        if (!registered) {
            registered = true;

            String[] actions = {
                    "BROADCAST_NEW_COMMENT",
                    "BROADCAST_NEW_VIEWER",
                    "BROADCAST_NEW_LIKE",
                    "FAILED_TO_STREAM",
                    "NETWORK_AVAILABLE",
                    "NETWORK_UNAVAILABLE",
                    "GO_PRO_MODE"
            };

            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
            for (String action : actions) {
                localBroadcastManager.registerReceiver(receiver, new IntentFilter(action));
            }
        }
    }


    private void onNewLike() {
        likeCount++;
    }

    /**
     * Replaces the count with the broadcast "vcnt" value; a missing key gives 0.
     */
    private void onNewViewer(Bundle bundle) {
        viewCount = bundle.getInt("vcnt");
    }

    /**
     * Relies on onResult having set url and the media id, and on openOnAirInterface having created
     * liveOnAirFragment.
     */
    private void startStreaming() {
        liveOnAirFragment.setIdMedia(videoItem.getIdMedia());
        cameraController.startStreaming(url, String.valueOf(videoItem.getIdMedia()));
    }

    /**
     * Shows the statistics first, then stops the camera and tells the server, passing the hash and
     * media id. The server's answer is only logged.
     */
    public void stopStreaming() {
        showStatistics();

        cameraController.stopStreaming();

        LiveService liveService = ServiceBuilder.build(LiveService.class);
        Call<ResponseBody> liveResponseCall = liveService.stopStream(hash, videoItem.getIdMedia());

        // The reply is read as a core Error whose text is logged with the media id.
        liveResponseCall.enqueue(new RetrofitCallback<com.solletra.core.Error>(com.solletra.core.Error.class) {
            @Override
            protected void onFailure(String message) {
                Timber.e(message);
            }

            @Override
            public void onSuccess(com.solletra.core.Error error) {
                Timber.i("%s, %d", error.getError(), videoItem.getIdMedia());
            }
        });
    }

    /**
     * Replaces whatever sits in R.id.container with the statistics, taking the like and view
     * counts at this moment; unlike the on-air screen it is not added to the back stack.
     */
    private void showStatistics() {
        FragmentManager childFragmentManager = getChildFragmentManager();
        FragmentTransaction beginTransaction = childFragmentManager.beginTransaction();

        LiveStatisticsFragment liveStatisticsFragment = new LiveStatisticsFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("LIKE_COUNT", likeCount);
        arguments.putInt("VIEW_COUNT", viewCount);
        liveStatisticsFragment.setArguments(arguments);
        beginTransaction.replace(R.id.container, liveStatisticsFragment);

        beginTransaction.commit();
        childFragmentManager.executePendingTransactions();
    }

    /**
     * Records an analytics event naming the stream URL; before any publish succeeds url is null
     * and the text reads "null is unreachable".
     */
    private void unreachable() {
        Answers.getInstance().logCustom(new CustomEvent("Live Stream Issue")
                .putCustomAttribute("Connection", url + " is unreachable"));
    }

    public long getIdLive() {
        return videoItem.getIdMedia();
    }

    public void switchCamera() {
        cameraController.switchCamera();
    }

    /**
     * Destroys the controller unconditionally, unlike onDestroy, which skips it while the
     * "streaming" flag is set.
     */
    public void destroy() {
        cameraController.destroy();
    }

    /**
     * Runs after every connect or reconnect. With a cached last location it broadcasts right away;
     * without one it asks for a single high-accuracy fix (interval 10 s, fastest 5 s) and
     * broadcasts when that fix arrives.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Either fine or coarse permission is enough here, as in askForLocation.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

            if (mLastLocation == null) {
                locationRequest = new LocationRequest();
                locationRequest.setInterval(10000);
                locationRequest.setFastestInterval(5000);
                // One update ends the request, so no periodic updates keep running.
                locationRequest.setNumUpdates(1);
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

                LocationServices.FusedLocationApi.requestLocationUpdates(
                        mGoogleApiClient,
                        locationRequest,
                        new LocationCallback() {
                            @Override
                            public void onLocationResult(LocationResult result) {
                                mLastLocation = result.getLastLocation();
                                updateLocation();
                            }

                            @Override
                            public void onLocationAvailability(LocationAvailability locationAvailability) {

                            }
                        },
                        null
                );
            } else {
                updateLocation();
            }


            // The grant path in onRequestPermissionsResult set this flag, so the settings check
            // runs once after the reconnect.
            if (requestOnReconnect) {
                requestOnReconnect = false;
                requestLocationUpdate();
            }
        }

    }

    /**
     * The intent carries no data; it only signals that mLastLocation is set, which
     * isLocationAvailable reports.
     */
    private void updateLocation() {
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("LOCATION_AVAILABLE"));
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 201) {
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                if (mGoogleApiClient != null) {
                    // The reconnect reports through onConnected later, so the flag set just after
                    // is seen there. With no client the flag waits for the connect in onStart.
                    mGoogleApiClient.reconnect();
                }
                requestOnReconnect = true;
            }
        }
    }

    public boolean isLocationAvailable() {
        return mLastLocation != null;
    }

    /**
     * Without a location permission it requests coarse and fine together, and the result arrives
     * in onRequestPermissionsResult. With either one it checks the device location settings right
     * away.
     */
    public void askForLocation() {
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The result is delivered to this fragment's onRequestPermissionsResult with code 201.
            String[] PERMISSIONS_LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
            requestPermissions(PERMISSIONS_LOCATION, 201);
        } else {
            requestLocationUpdate();
        }
    }

    /**
     * Checks the device location settings for the existing locationRequest, or a fresh
     * high-accuracy one, rather than requesting updates itself. A fixable setting opens the system
     * resolution dialog; other outcomes are only logged.
     */
    private void requestLocationUpdate() {
        Timber.i("requestLocationUpdate");

        LocationRequest settingsRequest = locationRequest != null ? locationRequest
                : LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(settingsRequest);
        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(@NonNull LocationSettingsResult result) {
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        Timber.i("LocationSettingsStatusCodes.SUCCESS");
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            // The dialog's result goes to the activity's onActivityResult with
                            // request code 1000.
                            status.startResolutionForResult(getActivity(), 1000);
                        } catch (IntentSender.SendIntentException e) {
                            Timber.e(e.getMessage(), e);
                        }
                        break;
                    // The settings cannot be fixed from a dialog, so nothing more happens.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        Timber.e("LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE");
                        break;
                }
            }
        });
    }
}
