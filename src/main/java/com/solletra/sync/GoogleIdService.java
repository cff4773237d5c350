package com.solletra.sync;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.solletra.core.R;
import com.solletra.core.RetrofitCallback;
import com.solletra.core.ServiceBuilder;
import com.solletra.core.UserData;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import timber.log.Timber;

/**
 * Service used to register the Google ID
 */


public class GoogleIdService extends Service {

    private String regId;
    private String regIdOld = " ";

    public GoogleIdService() {
    }

    @Override
    public IBinder onBind(Intent intent) {

        // Register the device
        Timber.i("bind bind");
        if (checkPlayServices()) {
            Timber.i("bind checkPlayServices");
            regId = getRegistrationId(getApplicationContext());
            // getToken does blocking network I/O, so registration runs on its own thread.
            new Thread(new Runnable() {
                public void run() {
                    registerInBackground();
                }
            }).start();
        }

        // No binder is returned. Binding only serves to start a registration.
        return null;

    }

    @Override
    public void onCreate() {
        super.onCreate();

        Timber.e("oncreate");
        if (checkPlayServices()) {
            // The stored id is only a fallback. registerInBackground always asks for a new token
            // and overwrites regId when that succeeds.
            regId = getRegistrationId(getApplicationContext());
            new Thread(new Runnable() {
                public void run() {
                    registerInBackground();
                }
            }).start();
        } else {
            stopSelf();
        }
    }

    /**
     * Sends the registration ID to the server
     */
    private void sendRegistrationIdToBackend() {

        UserData userData = new UserData(getBaseContext());

        // The token is only uploaded for a logged-in user. Otherwise the service stops.
        if (userData.getUser() != null) {

            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("devid", regId);
            hashMap.put("platform", "android");


            hashMap.put("red", userData.getHash());

            GoogleService googleService =
                    ServiceBuilder.build(GoogleService.class);

            googleService.registerDevice(hashMap).enqueue(new RetrofitCallback<com.solletra.core.Error>(com.solletra.core.Error.class) {
                @Override
                protected void onFailure(String error) {
                    Timber.e(error);
                    // The service stops after the upload finishes, whatever the outcome.
                    stopSelf();
                }

                @Override
                public void onSuccess(com.solletra.core.Error result) {
                    Timber.i("success: " + result.getError());
                    stopSelf();
                }
            });
        } else {
            stopSelf();
        }


    }

    /**
     * Check the device to ensure it has the Google Play Services APK.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
        }

        return false;
    }

    /**
     * Gets the current registration id for application on GCM service, if there is one.
     *
     * @return registration id, or empty string if none is stored or the app version changed.
     */
    private String getRegistrationId(Context context) {

        final SharedPreferences preferences = getGCMPreferences();
        String registrationId = preferences.getString("registration_id", "");
        if (registrationId.isEmpty()) {

            return "";
        }

        // Check if app was updated; if so, clear the registration ID
        int registeredVersion = preferences.getInt("appVersion", Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            regIdOld = "" + registrationId;
            return "";
        }

        return registrationId;
    }

    /**
     * @return SharedPreferences where the GCM service ID is stored
     */
    private SharedPreferences getGCMPreferences() {
        return this.getSharedPreferences(
                GoogleIdService.class.getSimpleName(), Context.MODE_PRIVATE);
    }
    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // This rethrows unchecked, so callers need no handling.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Fetches a GCM token, sends it to the backend and stores it
     * in the app's shared preferences.
     */
    private void registerInBackground() {

        InstanceID instanceID = InstanceID.getInstance(getApplicationContext());
        try {
            regId = instanceID.getToken(getString(R.string.gcm_defaultSenderId), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

        } catch (IOException e) {
            // On failure regId keeps the stored value, which is sent and stored. If none is
            // stored, nothing is sent or stored.
            Timber.e(e, e.getMessage());
            if (regId == null || regId.isEmpty()) {
                stopSelf();
                return;
            }
        }

        sendRegistrationIdToBackend();
        // The upload is asynchronous, so the token is stored before the server answers and is kept
        // even if the upload fails.
        storeRegistrationId(getApplicationContext(), regId);

    }

    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences pref = getGCMPreferences();
        int appVersion = getAppVersion(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("registration_id", regId);
        editor.putInt("appVersion", appVersion);
        // apply() writes asynchronously. Both keys change together.
        editor.apply();
    }

    interface GoogleService {

        @FormUrlEncoded
        @POST("body/reg/devid")
        Call<ResponseBody> registerDevice(@FieldMap HashMap<String, String> user);
    }
}
