package com.solletra.profile;

import android.net.Uri;

/**
 * Hears how a wallpaper change goes: the cropped image is shown at once, then replaced by the
 * uploaded one, or the change fails.
 */
public interface WallpaperManagerListener {

    void uploadStarted(Uri data);

    void uploadComplete(String wallpic);

    void uploadFailed();
}
