/*
 * Concrete video upload task. It supplies a VideoUploadNotificationManager built from the context
 * and item, which UploadVideoTask's constructor requests once both fields are set.
 */
package com.solletra.profile.upload;

import android.content.Context;

import com.solletra.UploadNotificationManager;

public class VideoUploadTask extends UploadVideoTask<UploadVideoItem> {
    public VideoUploadTask(Context context, UploadVideoItem info) {
        super(context, info);
    }

    @Override
    protected UploadNotificationManager<UploadVideoItem> getNotificationManager() {
        return new VideoUploadNotificationManager(context, info);
    }
}
