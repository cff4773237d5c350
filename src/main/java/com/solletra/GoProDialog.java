/*
 * Decides whether the write-settings dialog should appear, records that it has appeared in the
 * "GO_PRO" preferences, then shows it. Its two buttons either just dismiss it, or open the system
 * page for this app's grant and then dismiss.
 */
package com.solletra;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

/**
 * Tells the user that finding an action camera needs the "modify system settings" grant (API 23+),
 * and leads to that page. Shown once, by {@link #maybeOpen}, while the grant is missing.
 */
public class GoProDialog extends DialogFragment {

    private static final String PREFERENCES = "GO_PRO";
    private static final String SHOWN = "write_settings_dialog_shown";

    public static void maybeOpen(FragmentActivity activity) {
        // Settings.System.canWrite exists only from API 23. The short-circuit keeps it from being
        // called on older versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(activity)) {
            return;
        }
        SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        if (preferences.getBoolean(SHOWN, false)) {
            return;
        }
        // The flag is saved before the dialog is shown. A dialog closed without either button is
        // therefore still never offered again.
        preferences.edit().putBoolean(SHOWN, true).apply();
        new GoProDialog().show(activity.getSupportFragmentManager(), GoProDialog.class.getSimpleName());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_go_pro, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @OnClick(R.id.cancel)
    void cancel() {
        dismiss();
    }

    @OnClick(R.id.settings)
    void openSettings() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        // The "package:" URI opens the settings page on this app's own entry rather than a list of
        // apps.
        intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
        startActivity(intent);
        dismiss();
    }
}
