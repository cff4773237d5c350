/*
 * Pulls the user's notification settings from the server and mirrors them into the default shared
 * preferences. Each start sends one retrieveNotifications request with the stored user hash. On
 * success the push and email flags from NotificationInfo are written to ten preference keys. On
 * success or failure the service then stops itself for that start id.
 */
package com.solletra.sync;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.solletra.core.R;
import com.solletra.core.RetrofitCallback;
import com.solletra.core.ServiceBuilder;
import com.solletra.core.UserData;
import com.solletra.settings.SettingsService;

import timber.log.Timber;

public class NotificationService extends Service {

    public NotificationService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {

        UserData userData = new UserData(getApplicationContext());

        SettingsService settingsService = ServiceBuilder.build(SettingsService.class);

        // The request runs asynchronously. onStartCommand returns before it completes, a failure
        // is only logged, and either way the service then stops.
        settingsService.retrieveNotifications(userData.getHash(), "1").enqueue(new RetrofitCallback<NotificationInfo>(NotificationInfo.class) {
            @Override
            protected void onFailure(String error) {
                Timber.e(error);
                stopSelf(startId);
            }

            @Override
            public void onSuccess(NotificationInfo result) {

                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                // A null result writes nothing and leaves the preferences as they were, but the
                // service still stops below.
                if (result != null) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();

                    // A missing push or email group leaves its five keys untouched rather than
                    // setting them to false; the other group is still written.
                    if (result.getNotification() != null) {
                        editor.putBoolean(getString(R.string.pref_key_notification_promo), result.getNotification().isPromo());
                        editor.putBoolean(getString(R.string.pref_key_notification_follow), result.getNotification().isFollower());
                        editor.putBoolean(getString(R.string.pref_key_notification_live), result.getNotification().isLive());
                        editor.putBoolean(getString(R.string.pref_key_notification_inbox), result.getNotification().isInbox());
                        editor.putBoolean(getString(R.string.pref_key_notification_comment), result.getNotification().isComment());
                    }

                    if (result.getEmail() != null) {
                        editor.putBoolean(getString(R.string.pref_key_email_promo), result.getEmail().isPromo());
                        editor.putBoolean(getString(R.string.pref_key_email_follow), result.getEmail().isFollower());
                        editor.putBoolean(getString(R.string.pref_key_email_live), result.getEmail().isLive());
                        editor.putBoolean(getString(R.string.pref_key_email_inbox), result.getEmail().isInbox());
                        editor.putBoolean(getString(R.string.pref_key_email_comment), result.getEmail().isComment());

                    }
                    // apply commits the edits to memory at once and writes them to disk in the
                    // background.
                    editor.apply();

                }
                // stopSelf with startId stops the service only if no later start has arrived, so a
                // newer request keeps it alive until its own callback runs.
                stopSelf(startId);

            }
        });

        // START_STICKY lets the system restart the service with a null intent. That is fine
        // because the intent is never read.
        return START_STICKY;
    }
}
