/*
 * Runs uploads as a started service. Each start command carries an item under "info", which is
 * queued in MediaUploadData, run as a task on the thread pool and shown in a foreground
 * notification. Local ids in runningTask stop the same item from starting twice. When a task's
 * status emits, remove publishes the item once its media id is stored and leaves the foreground
 * when no id is left. Subclasses supply the task and the publish step.
 */
package com.solletra;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;

import com.solletra.profile.upload.MediaUploadData;
import com.solletra.profile.upload.UploadItem;
import com.solletra.profile.upload.UploadVideoTask;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;

import timber.log.Timber;

public abstract class UploadService<T extends UploadItem> extends Service {

  /**
   * Local ids of uploads in progress; added in onStartCommand and removed in remove.
   */
  private final Collection<Integer> runningTask = new ArrayList<>(1);

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    super.onStartCommand(intent, flags, startId);

    Context applicationContext = getApplicationContext();
    MediaUploadData mediaData = new MediaUploadData(applicationContext);
    // The system passes a null intent when it recreates this sticky service; nothing new starts
    // then.
    if (intent == null) {
      Timber.i("Upload already in progress (intent is empty)");
    } else {
      Bundle extras = intent.getExtras();
      T info = (T) extras.getParcelable("info");
      if (runningTask.contains(info.getIdLocal())) {
        Timber.i("Upload [" + info.getIdLocal() + "] already in progress");
      } else {
        runningTask.add(info.getIdLocal());
        mediaData.uploadQueue(info);
        UploadVideoTask<T> task = getTask(info);
        // Puts the service in the foreground with the task's notification under the item's notify
        // id.
        startForeground(info.getNotifyId(), task.getNotification());
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        task.status
            .subscribeOn(Schedulers.io())
            .subscribe(new Consumer<T>() {
              @Override
              public void accept(T info) {
                remove(info);
              }
            });
        Timber.i("Start uploading task [" + info.getIdLocal() + "]");
      }
    }

    // START_STICKY asks the system to recreate the service after it is killed, redelivering a null
    // intent.
    return START_STICKY;
  }

  protected abstract void publish(T uploadItem);

  protected abstract UploadVideoTask<T> getTask(T info);

  private void remove(T info) {
    if (info != null) {
      Integer id = info.getIdLocal();
      MediaUploadData media = new MediaUploadData(getApplicationContext());
      long idMedia = media.getMedia(id);
      Timber.i("id media %d", idMedia);
      // Publishing needs a nonzero stored media id and filled data; if either is missing, the id
      // stays in runningTask.
      if (idMedia != 0 && media.isFilled(id)) {
        info.getVideo().setIdMedia(idMedia);
        publish(info);

        runningTask.remove(id);
        if (runningTask.isEmpty()) {
          stopForeground(true);
        }
      }

      Timber.i("Remove from upload [%d]", id);
    } else {
      // A null item drops foreground status at once, regardless of other running uploads.
      stopForeground(true);
    }
  }
}
