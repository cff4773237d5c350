/*
 * Preference screen of six language switches that keeps at least one language enabled and reports
 * each accepted change to the server. onCreate loads the preference XML, caches the user hash and
 * registers the fragment as change listener on every switch. onPreferenceChange counts the values
 * still stored before the change and refuses to turn a switch off when no more than one is on.
 * Accepted changes are posted with the language key and 1 or 0, and if the request fails the
 * switch is set back to its previous state.
 */
package com.solletra.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.TwoStatePreference;

import com.solletra.core.Error;
import com.solletra.core.RetrofitCallback;
import com.solletra.core.ServiceBuilder;
import com.solletra.core.UserData;

import java.util.HashMap;

public class PreferredLanguageSettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceChangeListener {

    /**
     * Read once in onCreate and sent with every language update.
     */
    private String hash;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_language);
        UserData data = new UserData(getActivity());
        hash = data.getHash();
        findPreference(getString(R.string.lg_en_key)).setOnPreferenceChangeListener(this);
        findPreference(getString(R.string.lg_fr_key)).setOnPreferenceChangeListener(this);
        findPreference(getString(R.string.lg_es_key)).setOnPreferenceChangeListener(this);
        findPreference(getString(R.string.lg_pt_key)).setOnPreferenceChangeListener(this);
        findPreference(getString(R.string.lg_de_key)).setOnPreferenceChangeListener(this);
        findPreference(getString(R.string.lg_ru_key)).setOnPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }

    /**
     * Counts stored values, which still hold the state from before the change being decided; with
     * en and fr on the count is 2 and this returns true, with only en on it is 1 and returns
     * false.
     */
    private boolean hasEnoughChecked() {
        String[] items = {getString(R.string.lg_en_key), getString(R.string.lg_fr_key)
                , getString(R.string.lg_es_key), getString(R.string.lg_pt_key), getString(R.string.lg_de_key), getString(R.string.lg_ru_key)};
        int count = 0;
        for (String key : items) {
            boolean value = getPreferenceManager().getSharedPreferences().getBoolean(key, false);
            if (value) count++;
        }
        return count > 1;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Example: only en is on and the user switches it off, so hasEnoughChecked is false and
        // newValue is false, the change is refused and the switch stays on; switching another
        // language on in the same state is allowed because newValue is true.
        boolean correctSize = true;
        if (!hasEnoughChecked())
            if (!(Boolean)newValue)  correctSize = false;
        // Returning false keeps the switch at its old value; the request goes out only for
        // accepted changes.
        if (correctSize)  publishToServer(preference.getKey(), (boolean)newValue);
        return correctSize;
    }

    private void publishToServer(final String key, final boolean mewValue) {
        HashMap<String, String> params = new HashMap<>();
        params.put("red", this.hash);
        params.put("lg", key);
        params.put("in", String.valueOf(mewValue ? 1 : 0));
        SettingsService settingsService = ServiceBuilder.build(SettingsService.class);
        settingsService.updateLanguage(params).enqueue(new RetrofitCallback<Error>(Error.class) {
            @Override
            protected void onFailure(String error) {
                // The failed request is undone locally by writing the opposite of the sent value
                // back into the switch, which restores what it showed before.
                Preference preference = findPreference(key);
                if (preference instanceof TwoStatePreference)
                    ((TwoStatePreference) preference).setChecked(!mewValue);
            }

            @Override
            public void onSuccess(Error result) {

            }
        });
    }


}
