/*
 * Publishes an uploaded event item through PublishTask's hooks. prepareRequest turns the item into
 * a string map with EventBuilder and builds the VideoService schedule call from it, and syncData
 * fills uploadData from the item it is given. Notifications come from the single
 * EventPublishNotificationManager made in the constructor. When these hooks run is decided by
 * PublishTask.
 */
package com.solletra.schedule;

import android.content.Context;

import com.solletra.core.ServiceBuilder;
import com.solletra.profile.upload.VideoService;
import com.solletra.profile.upload.publish.PublishNotificationManager;

import java.util.HashMap;

import retrofit2.Call;

public class EventPublishTask extends PublishTask<UploadEventItem> {
  private final EventPublishNotificationManager manager;
  private final UploadEventItem uploadInfo;

  EventPublishTask(Context context, UploadEventItem uploadInfo) {
    super(uploadInfo, context);
    this.uploadInfo = uploadInfo;
    manager = new EventPublishNotificationManager(context, uploadInfo);
  }

  @Override protected PublishNotificationManager getNotificationManager() {
    return manager;
  }

  @Override protected void syncData(UploadEventItem uploadInfo) {
    uploadData.fill(uploadInfo);
  }

  @Override protected Call<com.solletra.core.Error> prepareRequest() {
    VideoService videoService = ServiceBuilder.build(VideoService.class);
    HashMap<String, String> map = EventBuilder.toMap(context, uploadInfo);
    return videoService.schedule(map);
  }
}
