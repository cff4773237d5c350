package com.solletra.settings;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v4.app.Fragment;

import com.solletra.core.BaseActivity;

/**
 * Holds the settings screens that are support fragments (BlockedListFragment, VoiceListFragment),
 * which SettingsActivity, a PreferenceActivity, can't show: the fragment named by
 * PreferenceActivity.EXTRA_SHOW_FRAGMENT, under the title EXTRA_SHOW_FRAGMENT_TITLE.
 */
public class SettingsListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getCharSequenceExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT_TITLE));
        // After recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            String fragment = getIntent().getStringExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT);
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, Fragment.instantiate(this, fragment))
                    .commit();
        }
    }
}
