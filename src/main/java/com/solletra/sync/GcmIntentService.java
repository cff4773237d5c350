/*
 * Turns incoming push messages into system notifications. onHandleIntent passes only regular
 * messages on. sendNotification copies the payload extras into fields and loads the optional
 * avatar as a circular bitmap. showNotification then picks a layout by the type extra and hands
 * type "20" to onNewFollower. The fields are state shared by these steps, so sendNotification must
 * fill them before the other two read them.
 */
package com.solletra.sync;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.solletra.HomeActivity;
import com.solletra.core.R;
import com.solletra.core.Route;
import com.solletra.core.UserData;
import com.solletra.core.UserInfo;
import com.solletra.player.PlayerActivity;
import com.bumptech.glide.Glide;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.concurrent.ExecutionException;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import timber.log.Timber;

public class GcmIntentService extends IntentService {

    private NotificationManager mNotificationManager;
    /**
     * Request code for the content PendingIntent, taken once per message from the current time in
     * milliseconds cast to int, so successive messages usually get different codes.
     */
    private int pendingIntentId;
    //Notification Objects
    private String username, title, idUser, idMedia, type;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) {
            // Send-error and deleted types pass null, which sendNotification ignores; any other
            // type is dropped.
            switch (messageType) {
                case GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR:
                    sendNotification(null);
                    break;
                case GoogleCloudMessaging.MESSAGE_TYPE_DELETED:
                    sendNotification(null);
                    break;
                case GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE:
                    sendNotification(intent);
                    Timber.i("Received: " + extras.toString());
                    break;
            }
        }
        // Reached on every path, including empty extras, so the wakeful intent is completed even
        // when nothing is shown.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void sendNotification(Intent intent) {

        // Error and deleted-message events carry no payload to show
        if (intent == null) {
            return;
        }

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        username = title = idUser = idMedia = null;

        Timber.i(intent.getExtras().toString());

        username = intent.getStringExtra("username");
        title    = intent.getStringExtra("title");
        idUser   = intent.getStringExtra("id_user");
        idMedia  = intent.getStringExtra("id_media");
        type     = intent.getStringExtra("type");
        String thumb = intent.getStringExtra("avatar");

        pendingIntentId = (int) System.currentTimeMillis();

        // A null or empty avatar URL skips the image load and shows the notification without a
        // large icon.
        if (thumb != null && !thumb.equals("")) {
            int size = getResources().getDimensionPixelSize(R.dimen.notification_image);
            Bitmap result = null;
            try {
                // get() blocks until Glide finishes, which is allowed because onHandleIntent runs
                // on the IntentService worker thread; the bitmap is cropped to a circle
                // notification_image pixels square.
                result = Glide.with(getApplicationContext())
                        .load(thumb)
                        .asBitmap()
                        .transform(new CropCircleTransformation(getApplicationContext()))
                        .into(size, size)
                        .get();
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
            } finally {
                // In finally, so an interrupted or failed load still posts the notification, with
                // result left null and no large icon.
                showNotification(result);
            }
        } else  {
            showNotification(null);
        }
    }

    /**
     * Only types "6" and "20" post anything; a null or other type returns without a notification.
     */
    private void showNotification(Bitmap bitmap) {
        Uri defaultSoundUri = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);

        if (type != null) {
            switch (type) {
                case "6":

                    // The media id doubles as the notification id, so a later message for the same
                    // media replaces the earlier one; parseLong throws if id_media is missing or
                    // not numeric, and the cast truncates values beyond int range.
                    int notificationId = (int) Long.parseLong(idMedia);

                    Intent intent = new Intent(this, PlayerActivity.class);
                    intent.putExtra("idUser",  idUser);
                    intent.putExtra("ID", idMedia);
                    intent.putExtra("notify_id", notificationId);
                    intent.putExtra("hash", new UserData(this).getHash());

                    Uri soundUrl = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                    mBuilder.setSmallIcon(R.drawable.logo)
                            .setContentTitle(username)
                            .setContentText(title)
                            .setShowWhen(true)
                            .setPriority(Notification.PRIORITY_MAX)
                            .setTicker(username)
                            .setAutoCancel(true)
                            .setColor(ContextCompat.getColor(getBaseContext(), R.color.btnDefault))
                            .setSound(soundUrl);

                    if (bitmap != null)
                        mBuilder.setLargeIcon(bitmap);

                    // With flags 0 an existing matching PendingIntent keeps its old extras; the
                    // time-based request code makes such a match unlikely.
                    PendingIntent contentIntent = PendingIntent.getActivity(this, pendingIntentId, intent, 0);
                    mBuilder.setContentIntent(contentIntent);
                    mNotificationManager.notify(notificationId, mBuilder.build());

                    break;
                case "20":
                    onNewFollower(bitmap);
                    break;
            }
        }


    }

    private void onNewFollower(Bitmap bitmap) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);

        // This type also reuses id_media as the notification id, so it too needs a numeric
        // id_media, and id_user must be numeric for parseLong below.
        int notificationId = (int) Long.parseLong(idMedia);
        Intent intent = new Intent(this, HomeActivity.class);
        intent.setAction("OPEN_ANOTHER_PROFILE");

        UserInfo userInfo = new UserInfo();
        userInfo.setIdUser(Long.parseLong(idUser));
        userInfo.setUsername(username);

        intent.putExtra("user", userInfo);
        intent.putExtra("ROUTE", new Route(0));

        intent.putExtra("notify_id",  notificationId);
        // SINGLE_TOP delivers this intent to HomeActivity when it is already on top instead of
        // stacking a new instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        Uri soundUrl = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        mBuilder.setSmallIcon(R.drawable.logo)
                .setContentTitle(username)
                .setContentText(title)
                .setAutoCancel(true)
                .setColor(ContextCompat.getColor(getBaseContext(), R.color.btnDefault))
                .setSound(soundUrl);

        if (bitmap != null)
            mBuilder.setLargeIcon(bitmap);

        // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent with this
        // message's user and notify_id.
        PendingIntent contentIntent = PendingIntent.getActivity(this, pendingIntentId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(notificationId, mBuilder.build());

    }

}
