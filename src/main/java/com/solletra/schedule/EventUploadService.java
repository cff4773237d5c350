/*
 * Upload service for event items: getIntent packs the item under the extra "info", getTask runs
 * each upload as an EventUploadTask, and publish starts PublishEventService with the same item.
 * Both the task and the publish intent use the application context.
 */
package com.solletra.schedule;

import android.content.Context;
import android.content.Intent;

import com.solletra.UploadService;
import com.solletra.profile.upload.UploadVideoTask;

public class EventUploadService extends UploadService<UploadEventItem> {
  public static Intent getIntent(Context context, UploadEventItem uploadInfo) {
    Intent intent = new Intent(context, EventUploadService.class);
    intent.putExtra("info", uploadInfo);
    return intent;
  }

  @Override protected UploadVideoTask<UploadEventItem> getTask(UploadEventItem uploadInfo) {
    return new EventUploadTask(getApplicationContext(), uploadInfo);
  }

  @Override protected void publish(UploadEventItem uploadInfo) {
    Intent uploadIntent = PublishEventService.getIntent(getApplicationContext(), uploadInfo);
    startService(uploadIntent);
  }
}
