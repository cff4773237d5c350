/*
 * Publish notifications for an event item, with getUploadClass returning EventManageActivity and
 * everything else inherited from PublishNotificationManager.
 */
package com.solletra.schedule;

import android.content.Context;

import com.solletra.profile.upload.publish.PublishNotificationManager;

class EventPublishNotificationManager extends PublishNotificationManager {
  public EventPublishNotificationManager(Context context, UploadEventItem uploadInfo) {
    super(context, uploadInfo);
  }

  @Override
  protected Class getUploadClass() {
    return EventManageActivity.class;
  }
}
