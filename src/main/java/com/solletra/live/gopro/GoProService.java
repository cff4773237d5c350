/*
 * Runs as a started, unbound service whose one job is to keep an ongoing foreground notification
 * up during streaming. Every onStartCommand() builds that notification again, and tapping it opens
 * LiveActivity. Its large icon is the live drawable centred, unscaled, on a filled circle in the
 * primary dark colour at the notification_image size.
 */
package com.solletra.live.gopro;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.solletra.core.R;
import com.solletra.live.LiveActivity;

public class GoProService extends Service {

    private NotificationCompat.Builder mBuilder;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If we get killed, after returning from here, restart
        super.onStartCommand(intent, flags, startId);
        // Each start calls startForeground() with the same id, which replaces the earlier
        // notification rather than adding a second one.
        pinNotification();
        return START_STICKY;
    }

    private void pinNotification() {
        // The same id serves as the PendingIntent request code and as the notification id.
        int notifyId = 9911;
        final Intent videoIntent = new Intent(getApplicationContext(),
                LiveActivity.class);
        // NEW_TASK is needed to start an activity from a service context, and NO_HISTORY keeps
        // LiveActivity off the back stack once the user leaves it.
        videoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        videoIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        // FLAG_UPDATE_CURRENT reuses a matching PendingIntent and updates its extras, so repeated
        // starts do not create separate intents.
        final PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), notifyId, videoIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.live);

        mBuilder =
                new NotificationCompat.Builder(getApplicationContext());

        Notification note = mBuilder.setContentTitle(getString(R.string.notification_streaming))
                .setContentIntent(contentIntent)
                .setLargeIcon(getCircleBitmap(largeIcon))
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setContentText(getString(R.string.notification_native))
                .setColor(ContextCompat.getColor(getBaseContext(), R.color.colorAccent))
                .setSmallIcon(R.drawable.logo)
                .build();
        startForeground(notifyId, note);

    }

    private Bitmap getCircleBitmap(Bitmap bitmap) {
        // The source is drawn at its own size, centred. With size 96 and a 64×64 icon, imageX =
        // imageY = (96−64)/2 = 16, so the icon spans 16 to 80. A source larger than size gets
        // negative offsets and is cut off at the edges.
        final int size = getResources().getDimensionPixelSize(R.dimen.notification_image);
        final Bitmap output = Bitmap.createBitmap(size,
                size, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        final int color = ContextCompat.getColor(getBaseContext(), com.solletra.messenger.core.R.color.colorPrimaryDark);

        final Paint paint = new Paint();
        final Paint bgPaint = new Paint();

        int imageWidth = bitmap.getWidth();
        int imageHeight = bitmap.getHeight();

        int imageX = (size - imageWidth) / 2;
        int imageY = (size - imageHeight) / 2;

        final Rect rect = new Rect(imageX, imageY, imageWidth + imageX, imageHeight + imageY);
        final Rect bgRect = new Rect(0, 0, size, size);

        final RectF rectF = new RectF(bgRect);

        bgPaint.setAntiAlias(true);

        paint.setAntiAlias(true);



        // Clearing to fully transparent keeps the corners outside the oval see-through.
        canvas.drawARGB(0, 0, 0, 0);
        bgPaint.setColor(color);
        bgPaint.setStyle(Paint.Style.FILL);
        canvas.drawOval(rectF, bgPaint);


        canvas.drawBitmap(bitmap, null, rect, paint);

        // The source bitmap is recycled here, so the caller must not use it after this returns.
        bitmap.recycle();
        return output;
    }
}
