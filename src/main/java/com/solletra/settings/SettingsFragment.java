/*
 * Shows the main settings screen from the preferences XML and, on devices below Android 5.0
 * (Lollipop), removes the preference keyed "gopro" from the "main_category" group, so that entry
 * appears only on Lollipop and later.
 */
package com.solletra.settings;

import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;

public class SettingsFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Preference goproPreference = findPreference("gopro");
            PreferenceCategory mainCategory = (PreferenceCategory) findPreference("main_category");
            mainCategory.removePreference(goproPreference);
        }
    }
}
