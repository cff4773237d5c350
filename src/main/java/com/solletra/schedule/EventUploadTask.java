/*
 * Uploads an event video through UploadVideoTask, creating a new EventUploadNotificationManager,
 * tied to EventManageActivity, on each getNotificationManager call.
 */
package com.solletra.schedule;

import android.content.Context;

import com.solletra.profile.upload.UploadVideoTask;

public class EventUploadTask extends UploadVideoTask<UploadEventItem> {
  public EventUploadTask(Context context, UploadEventItem info) {
    super(context, info);
  }

  @Override protected EventUploadNotificationManager getNotificationManager() {
    return new EventUploadNotificationManager(context, info);
  }
}
