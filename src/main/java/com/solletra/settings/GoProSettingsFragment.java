/*
 * Shows whether the app may modify system settings and offers a button that opens the system
 * screen granting it. Texts and button visibility are recomputed on every resume, so coming back
 * from that screen shows the current state. Below API 23 the granted texts are shown and the
 * button is hidden without any check.
 */
package com.solletra.settings;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solletra.R;

public class GoProSettingsFragment extends Fragment {
    @BindView(R.id.header_text_view)
    TextView headerTextView;
    @BindView(R.id.description_text_view)
    TextView descriptionTextView;
    @BindView(R.id.accept_button)
    Button acceptButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.write_settings, container, false);
        ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Settings.System.canWrite exists only from API 23.
        if (Build.VERSION.SDK_INT >= 23) {
            boolean canWrite = Settings.System.canWrite(getActivity());
            // Header and description both take the "_not" text when writing is not allowed; the
            // two conditions are written in opposite orders but agree.
            headerTextView.setText(getString(!canWrite?R.string.write_settings_header_text_not:R.string.write_settings_header_text));
            acceptButton.setVisibility(canWrite?View.GONE:View.VISIBLE);
            descriptionTextView.setText(getString(canWrite?R.string.write_settings_text:R.string.write_settings_text_not));
        } else {
            descriptionTextView.setText(getString(R.string.write_settings_text));
            acceptButton.setVisibility(View.GONE);
            headerTextView.setText(getString(R.string.write_settings_header_text));
        }
    }

    @OnClick(R.id.accept_button)
    public void ask() {
        // ACTION_MANAGE_WRITE_SETTINGS exists only from API 23 (M); below that the button is
        // hidden anyway.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent goToSettings = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            goToSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            // The package URI opens the setting for this app alone rather than a list of apps.
            goToSettings.setData(Uri.parse("package:" + getActivity().getPackageName()));
            getActivity().startActivity(goToSettings);
        }
    }
}
