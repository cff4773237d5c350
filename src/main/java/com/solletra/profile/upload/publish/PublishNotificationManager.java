/*
 * Builds and posts the Android notifications for publishing one upload. build makes the ongoing
 * in-progress notification, which opens the activity class that getUploadClass returns. It also
 * prepares, without posting, a completion notification that opens PlayerActivity for the uploaded
 * media. ok later posts that prepared notification, and failed builds and posts an ongoing error
 * notification that again opens the getUploadClass activity; both post under the upload's notify
 * id, so the newer one replaces whatever that id shows. build must run before ok, because
 * mBuilderComplete is only assigned in build and ok reads it.
 */
package com.solletra.profile.upload.publish;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.solletra.core.R;
import com.solletra.player.PlayerActivity;
import com.solletra.profile.upload.UploadItem;

import timber.log.Timber;

/**
 * Used to show notifications about publishing process.
 */

public abstract class PublishNotificationManager {
    private Context context;
    /**
     * Assigned in build; the notification build returns is made from it and is not posted by this
     * class.
     */
    private NotificationCompat.Builder mBuilder;
    /**
     * Assigned in build and read by ok, which throws NullPointerException if build has not run.
     */
    private NotificationCompat.Builder mBuilderComplete;
    private UploadItem uploadInfo;
    private PendingIntent completePendingIntent;

    protected PublishNotificationManager(Context context, UploadItem uploadInfo) {
        this.context = context;
        this.uploadInfo = uploadInfo;
    }

    /**
     * Prepares notification builders.
     * @param notifyId unique id of notification
     * @return notification that needs to be shown while publishing is processing
     */
    public Notification build(int notifyId)   {
        long idMedia = uploadInfo.getVideo().getIdMedia();
        Class<PlayerActivity> playerClass = PlayerActivity.class;
        Class uploadClass = getUploadClass();
        Intent completeIntent = new Intent(context, playerClass);
        // The media id goes out as a string, so 42 becomes "42".
        completeIntent.putExtra("videoId", "" + idMedia);
        completeIntent.putExtra("notify_id", notifyId);
        completeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        completeIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);


        // With FLAG_UPDATE_CURRENT, a PendingIntent already held for this request code and an
        // equal intent keeps its identity but gets these extras.
        completePendingIntent = PendingIntent.getActivity(context, notifyId, completeIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent videoIntent = new Intent(context, uploadClass);
        videoIntent.putExtra("videoId", ""+idMedia);
        videoIntent.setAction("publish");
        videoIntent.putExtra("item", uploadInfo);
        videoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        videoIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        // This uses the same request code as completePendingIntent, but the target class and
        // action differ, so the system keeps the two apart instead of merging them.
        PendingIntent videoPendingIntent = PendingIntent.getActivity(context, notifyId, videoIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder = new NotificationCompat.Builder(context);
        // Ongoing, so the user cannot swipe it away while publishing runs.
        mBuilder.setContentTitle(context.getString(2131362405))
                .setContentIntent(videoPendingIntent)
                .setOngoing(true)
                .setSmallIcon(R.drawable.logo);


        Notification notification = mBuilder.build();

        // Not ongoing, unlike the in-progress one, so the user can dismiss it once ok posts it.
        mBuilderComplete = new NotificationCompat.Builder(context);
        mBuilderComplete.setContentTitle(context.getString(2131362404))
                .setContentText(context.getString(2131362369))
                .setContentIntent(completePendingIntent)
                .setSmallIcon(R.drawable.logo);

        return notification;
    }

    /**
     * Activity opened by the in-progress and failure notifications; each subclass picks it.
     */
    protected abstract Class getUploadClass();

    /**
     * Shows ok notification for user
     */
    public void ok() {
        Notification notification = mBuilderComplete.build();
        NotificationManager mNotifyManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Timber.i("complete notification %d ", uploadInfo.getNotifyId());
        // Uses the upload's stored notify id, not the notifyId passed to build.
        mNotifyManager.notify(uploadInfo.getNotifyId(), notification);

    }

    /**
     * Shows error notification
     */
    public void failed() {
        Class uploadClass = getUploadClass();
        Intent completeIntent = new Intent(context, uploadClass);
        // The failure intent carries the local id under "video_id", where build's intents use the
        // media id under "videoId".
        completeIntent.putExtra("video_id", uploadInfo.getIdLocal());
        completeIntent.putExtra("action", "publish");
        completeIntent.putExtra("item", uploadInfo);

        completeIntent.setAction("publish");
        // The request code is the upload's notify id, so each upload's failure intent gets its
        // own PendingIntent; FLAG_UPDATE_CURRENT refreshes the extras of that upload's one.
        PendingIntent completePendingIntent = PendingIntent.getActivity(context, uploadInfo.getNotifyId(), completeIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setContentTitle(context.getString(2131362406))
                .setContentText(context.getString(2131362407))
                .setContentIntent(completePendingIntent)
                .setOngoing(true)
                .setSmallIcon(R.drawable.logo);
        Notification notification = mBuilder.build();
        NotificationManager mNotifyManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        mNotifyManager.notify(uploadInfo.getNotifyId(), notification);
    }
}
