/*
 * Fills in PublishTask for one video upload. prepareRequest makes the VideoService publish call
 * from the item's publishMap, and syncData copies a given upload into uploadData.
 * getNotificationManager always hands out the single VideoPublishNotificationManager made in the
 * constructor for the same upload, so every notification of the task goes through one manager and
 * the builders that its build call leaves behind.
 */
package com.solletra.profile.upload.publish;

import android.content.Context;

import com.solletra.VideoPublishNotificationManager;
import com.solletra.core.ServiceBuilder;
import com.solletra.profile.upload.UploadVideoItem;
import com.solletra.profile.upload.VideoService;
import com.solletra.schedule.PublishTask;

import retrofit2.Call;

/**
 * Task for video publishing
 */

class VideoPublishTask extends PublishTask<UploadVideoItem> {
    private final PublishNotificationManager notificationManager;

    VideoPublishTask(Context context, UploadVideoItem uploadInfo) {
        super(uploadInfo, context);
        notificationManager = new VideoPublishNotificationManager(context, uploadInfo);
    }

    @Override
    protected Call<com.solletra.core.Error> prepareRequest() {
        VideoService videoService = ServiceBuilder.build(VideoService.class);
        return videoService.publish(item.publishMap(context));
    }

    @Override
    protected PublishNotificationManager getNotificationManager() {
        return notificationManager;
    }

    @Override
    protected void syncData(UploadVideoItem upload) {
        uploadData.fill(upload);
    }

}
