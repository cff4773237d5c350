/*
 * Upload notifications for an event item, with getActivityClass returning EventManageActivity and
 * everything else inherited from UploadNotificationManager.
 */
package com.solletra.schedule;

import android.content.Context;

import com.solletra.UploadNotificationManager;

public class EventUploadNotificationManager extends UploadNotificationManager<UploadEventItem> {
  EventUploadNotificationManager(Context context, UploadEventItem info) {
    super(context, info);
  }

  @Override
  protected Class getActivityClass() {
    return EventManageActivity.class;
  }
}
