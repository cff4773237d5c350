/*
 * Shows the notification preferences from an XML resource and sends each change to the server.
 * While the fragment is resumed it listens on the preference screen's shared preferences. A
 * changed key found in the MOBILE array resends all five mobile flags with type 1, and a key found
 * in the EMAIL array resends all five email flags with type 2, each together with the user hash
 * read in onCreate. The reply is shown as a success or error toast.
 */
package com.solletra.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.Toast;

import com.solletra.R;
import com.solletra.core.RetrofitCallback;
import com.solletra.core.ServiceBuilder;
import com.solletra.core.UserData;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

public class NotificationSettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    private String hash;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_notification);
        UserData data = new UserData(getActivity());
        // Read once here and sent with every later request.
        hash = data.getHash();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast requires the host to be an AppCompatPreferenceActivity; any other host throws
        // ClassCastException.
        AppCompatPreferenceActivity preferenceActivity = (AppCompatPreferenceActivity) getActivity();
        if (preferenceActivity != null &&
                preferenceActivity.getSupportActionBar() != null) {
            preferenceActivity.getSupportActionBar().setTitle(getString(R.string.notification_settings));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered in onResume and removed in onPause, so changes made while the fragment is
        // paused are not sent.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A key in both arrays sends both requests; a key in neither sends nothing.
        List<String> mobile = Arrays.asList(getResources().getStringArray(R.array.MOBILE));
        if (mobile.contains(key)) {
            updateMobileNotifications(sharedPreferences);
        }
        List<String> email = Arrays.asList(getResources().getStringArray(R.array.EMAIL));
        if (email.contains(key)) {
            updateEmailNotifications(sharedPreferences);
        }
    }

    /**
     * The whole email set is sent, not just the changed key: turning off only the live email
     * option with nothing else stored sends promo, follower, inbox and commented as "true" and
     * live as "false".
     */
    private void updateEmailNotifications(SharedPreferences pref) {
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("promo", getPropertyValue(R.string.email_news, pref));
        requestParams.put("follower", getPropertyValue(R.string.email_follower, pref));
        requestParams.put("inbox", getPropertyValue(R.string.email_inbox, pref));
        requestParams.put("commented", getPropertyValue(R.string.email_product_comment, pref));
        requestParams.put("live", getPropertyValue(R.string.email_live, pref));
        requestParams.put("red", hash);
        // Type 2 goes with the email set here, and type 1 with the mobile set below.
        requestParams.put("type", String.valueOf(2));
        publishToServer(requestParams);
    }


    private void updateMobileNotifications(SharedPreferences pref) {
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("promo", getPropertyValue(R.string.mobile_news, pref));
        requestParams.put("follower", getPropertyValue(R.string.mobile_follower, pref));
        requestParams.put("inbox", getPropertyValue(R.string.mobile_inbox, pref));
        requestParams.put("commented", getPropertyValue(R.string.mobile_product_comment, pref));
        requestParams.put("live", getPropertyValue(R.string.mobile_live, pref));
        requestParams.put("red", hash);
        requestParams.put("type", String.valueOf(1));
        publishToServer(requestParams);
    }

    private String getPropertyValue(int id, SharedPreferences preferences) {
        // Preference keys are string resources; an unset preference counts as true, and the value
        // is sent as the string "true" or "false".
        return String.valueOf(preferences.getBoolean(getResources().getString(id), true));
    }

    private void publishToServer(HashMap<String, String> requestParams) {
        // A service is built for each request.
        SettingsService settingsService = ServiceBuilder.build(SettingsService.class);
        settingsService
                .updateNotifications(requestParams)
                .enqueue(new RetrofitCallback<com.solletra.core.Error>(com.solletra.core.Error.class) {
                    @Override
                    protected void onFailure(String error) {
                        Timber.e(error);
                    }

                    @Override
                    public void onSuccess(com.solletra.core.Error result) {
                        // The reply can arrive after the fragment has left its activity, and then
                        // no toast is shown.
                        if (isAdded()) {
                            if (result.isOk()) {
                                Toast.makeText(getActivity(), getString(R.string.notifications_settings_changes_success), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity(), getString(R.string.notifications_settings_changes_error), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }
}
