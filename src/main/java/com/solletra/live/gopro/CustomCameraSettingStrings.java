/*
 * Looks up localized labels in the app's string resources for camera setting keys and option keys,
 * and returns null for any key the switches do not list, so the ILabelLookup caller gets no label
 * for it.
 */
package com.solletra.live.gopro;

import android.content.Context;

import com.solletra.core.R;
import com.torterex.wsdk.domain.camera.setting.ILabelLookup;

public class CustomCameraSettingStrings implements ILabelLookup {

    private final Context mContext;

    public CustomCameraSettingStrings(Context context) {
        // Keeps the application context rather than the one passed in, so a long-lived lookup does
        // not hold an activity.
        mContext = context.getApplicationContext();
    }

    @Override
    public String getLabel(String settingKey) {
        String result = null;
        // A null key throws NullPointerException from the string switch, while an unknown key
        // leaves result null.
        switch (settingKey) {
            case "7":
                result = mContext.getString(R.string.go_pro_gopro_prefs_color);
                break;
        }
        return result;
    }

    @Override
    public String getOptionLabel(String settingOptionKey) {
        String result = null;
        switch (settingOptionKey) {
            case "7_1":
                result = mContext.getString(R.string.go_pro_gopro_color);
                break;
            case "7_2":
                result = mContext.getString(R.string.go_pro_flat_color);
                break;
        }
        return result;
    }
}
