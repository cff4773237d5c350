/*
 * Builds and updates the notifications for one upload item. build creates the ongoing progress
 * notification and returns it to the caller, and it prepares two more builders for the end of the
 * upload. updateProgress reposts the progress notification under the item's notify id. Subclasses
 * choose the activity that every notification tap opens through getActivityClass. updateProgress
 * uses whichever progress builder build last set up; before build it only has the bare builder
 * from the constructor, with no title, tap intent or icon.
 */
package com.solletra;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.solletra.profile.upload.UploadItem;

import timber.log.Timber;

public abstract class UploadNotificationManager<T extends UploadItem> {

  private final T info;

  private Context context;

  private NotificationManager mNotifyManager;

  private NotificationCompat.Builder mBuilder;

  private NotificationCompat.Builder mBuilderComplete;

  private NotificationCompat.Builder mBuilderIncomplete;

  /**
   * Read from the item at construction; used both as the notification id and as the request code
   * of every PendingIntent built here.
   */
  private final int notifyId;

  public UploadNotificationManager(Context context, T info) {
    this.context = context;
    this.info = info;
    this.notifyId = info.getNotifyId();

    mNotifyManager =
        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    mBuilder = new NotificationCompat.Builder(context);
  }

  public Notification build(int videoId) {

    Class upload = getActivityClass();
    Intent notificationIntent = new Intent(context, upload);
    notificationIntent.putExtra("videoId", String.valueOf(videoId));
    notificationIntent.putExtra("notify_id", notifyId);
    notificationIntent.putExtra("item", info);
    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
    // All three PendingIntents share this request code and target class. PendingIntent matching
    // ignores extras and flags but compares the action. As a result only the "publish" one is
    // distinct, and FLAG_UPDATE_CURRENT makes a match take the newest extras.
    PendingIntent intent =
        PendingIntent.getActivity(context, notifyId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

    // A fresh builder replaces the earlier one, so repeated calls start clean; max 100 with
    // progress 0 shows an empty determinate bar, and setOngoing stops the user from swiping it
    // away.
    mBuilder = new NotificationCompat.Builder(context);
    mBuilder
        .setContentTitle(context.getString(R.string.notify_upload_title))
        .setContentIntent(intent)
        .setProgress(100, 0, false)
        .setOngoing(true)
        .setSmallIcon(com.solletra.core.R.drawable.logo);
    Notification notification = mBuilder.build();

    Intent notificationIntentComplete = new Intent(context, upload);
    notificationIntentComplete.putExtra("videoId", String.valueOf(videoId));
    notificationIntentComplete.putExtra("notify_id", notifyId);
    notificationIntentComplete.putExtra("item", info);
    // The "publish" action lets the opened activity tell this tap from the other two, whose
    // intents carry no action.
    notificationIntentComplete.setAction("publish");
    notificationIntentComplete.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    notificationIntentComplete.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
    PendingIntent intentComplete = PendingIntent.getActivity(context, notifyId, notificationIntentComplete,
        PendingIntent.FLAG_UPDATE_CURRENT);
    mBuilderComplete = new NotificationCompat.Builder(context);
    mBuilderComplete.setContentTitle(context.getString(R.string.notify_upload_complete_title))
        .setContentText(context.getString(R.string.notify_upload_complete_message))
        .setContentIntent(intentComplete)
        .setSmallIcon(com.solletra.core.R.drawable.logo);

    Intent notificationIntentIncomplete = new Intent(context, upload);
    notificationIntentIncomplete.putExtra("videoId", String.valueOf(videoId));
    notificationIntentIncomplete.putExtra("notify_id", notifyId);
    notificationIntentIncomplete.putExtra("item", info);
    notificationIntentIncomplete.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    notificationIntentIncomplete.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
    PendingIntent intentIncomplete = PendingIntent.getActivity(context, notifyId, notificationIntentIncomplete,
        PendingIntent.FLAG_UPDATE_CURRENT);
    mBuilderIncomplete = new NotificationCompat.Builder(context);
    mBuilderIncomplete.setContentTitle(context.getString(R.string.notify_upload_complete_title))
        .setContentText(context.getString(R.string.publish_item_description))
        .setContentIntent(intentIncomplete)
        .setSmallIcon(com.solletra.core.R.drawable.logo);

    // Only the progress notification is built here; the complete and incomplete builders stay in
    // fields unbuilt.
    return notification;
  }

  protected abstract Class getActivityClass();

  /**
   * Removes whatever notification has the given id, which is passed in rather than taken from
   * notifyId.
   */
  public void cancel(int idLocal) {
    mNotifyManager.cancel(idLocal);
  }

  public void updateProgress(int progress) {
    // progress is measured against the fixed max of 100, so 40 fills the bar to two fifths; notify
    // with the same id replaces the shown notification instead of adding one.
    mBuilder.setProgress(100, progress, false);
    Timber.i("notify %d", notifyId);
    mNotifyManager.notify(notifyId, mBuilder.build());
  }
}
