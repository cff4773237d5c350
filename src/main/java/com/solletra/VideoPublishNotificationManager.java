/*
 * Publish notification manager for video uploads: it hands the video item to the base class and
 * returns UploadVideoActivity from getUploadClass.
 */
package com.solletra;

import android.content.Context;

import com.solletra.profile.upload.UploadVideoActivity;
import com.solletra.profile.upload.UploadVideoItem;
import com.solletra.profile.upload.publish.PublishNotificationManager;

public class VideoPublishNotificationManager extends PublishNotificationManager {

  public VideoPublishNotificationManager(Context context, UploadVideoItem uploadInfo) {
    super(context, uploadInfo);
  }

  @Override
  protected Class getUploadClass() {
    return UploadVideoActivity.class;
  }
}
