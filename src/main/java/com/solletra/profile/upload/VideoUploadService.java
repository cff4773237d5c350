/*
 * Video form of UploadService. getIntent packs the item as the "info" extra, getTask makes a
 * VideoUploadTask for each item, and publish starts PublishVideoService with the item.
 */
package com.solletra.profile.upload;

import android.content.Context;
import android.content.Intent;

import com.solletra.UploadService;
import com.solletra.profile.upload.publish.PublishVideoService;

public class VideoUploadService extends UploadService<UploadVideoItem> {
    public static Intent getIntent(Context context, UploadVideoItem info) {
        Intent intent = new Intent(context, VideoUploadService.class);
        intent.putExtra("info", info);
        return intent;
    }

    @Override
    protected UploadVideoTask<UploadVideoItem> getTask(UploadVideoItem item) {
        UploadVideoTask uploadVideoTask = new VideoUploadTask(getApplicationContext(), item);

        return uploadVideoTask;
    }

    @Override
    protected void publish(UploadVideoItem info) {
        Intent intent = PublishVideoService.getIntent(getApplicationContext(), info);
        startService(intent);
    }
}
