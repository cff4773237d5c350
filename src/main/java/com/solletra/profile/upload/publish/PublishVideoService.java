/*
 * Starts publishing of a video upload through PublishService: getIntent builds the start intent
 * carrying the UploadVideoItem under "item", and getTask turns an upload into a VideoPublishTask
 * bound to the application context.
 */
package com.solletra.profile.upload.publish;

import android.content.Context;
import android.content.Intent;

import com.solletra.PublishService;
import com.solletra.profile.upload.UploadVideoItem;

/**
 * Synchronisation service for video publishing service
 */

public class PublishVideoService extends PublishService<UploadVideoItem, VideoPublishTask> {

    @Override
    protected VideoPublishTask getTask(UploadVideoItem upload) {
        return new VideoPublishTask(getApplicationContext(), upload);
    }

    public static Intent getIntent(Context applicationContext, UploadVideoItem info) {
        Intent intent = new Intent(applicationContext, PublishVideoService.class);
        intent.putExtra("item", info);
        return intent;
    }
}
