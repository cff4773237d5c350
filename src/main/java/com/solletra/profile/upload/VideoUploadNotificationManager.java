/*
 * Video form of UploadNotificationManager; its only change is naming UploadVideoActivity as the
 * activity class for the notification.
 */
package com.solletra.profile.upload;

import android.content.Context;

import com.solletra.UploadNotificationManager;

public class VideoUploadNotificationManager extends UploadNotificationManager<UploadVideoItem> {

    public VideoUploadNotificationManager(Context context, UploadVideoItem info) {
        super(context, info);
    }

    @Override
    protected Class getActivityClass() {
        return UploadVideoActivity.class;
    }
}
