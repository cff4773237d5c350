package com.solletra.settings;

/**
 * Settings screens. Opened with PreferenceActivity.EXTRA_SHOW_FRAGMENT naming SettingsFragment and
 * no headers; the sub-screens that the preferences name open in the same activity.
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
}
