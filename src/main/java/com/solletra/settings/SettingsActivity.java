package com.solletra.settings;

import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;

/**
 * Settings screens. Opened with PreferenceActivity.EXTRA_SHOW_FRAGMENT naming SettingsFragment and
 * no headers; the sub-screens that the preferences name open in the same activity, but for the
 * support fragments, which open in SettingsListActivity.
 */
public class SettingsActivity extends AppCompatPreferenceActivity {

    /**
     * Only the app's own preference screens may be shown here.
     */
    @Override
    protected boolean isValidFragment(String fragmentName) {
        return SettingsFragment.class.getName().equals(fragmentName)
                || NotificationSettingsFragment.class.getName().equals(fragmentName)
                || PreferredLanguageSettingsFragment.class.getName().equals(fragmentName)
                || GoProSettingsFragment.class.getName().equals(fragmentName);
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragment caller, Preference pref) {
        if (isValidFragment(pref.getFragment())) {
            return super.onPreferenceStartFragment(caller, pref);
        }
        startActivity(new Intent(this, SettingsListActivity.class)
                .putExtra(EXTRA_SHOW_FRAGMENT, pref.getFragment())
                .putExtra(EXTRA_SHOW_FRAGMENT_TITLE, pref.getTitle()));
        return true;
    }
}
