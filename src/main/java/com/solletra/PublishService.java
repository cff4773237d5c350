package com.solletra;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.solletra.profile.upload.UploadItem;
import com.solletra.schedule.PublishTask;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collection;

import timber.log.Timber;

/**
 * Publishes uploads in the foreground, one task per local id. The item comes in the "item" extra;
 * subclasses build the task that sends it.
 */
public abstract class PublishService<T extends UploadItem, P extends PublishTask<T>> extends Service {

    /**
     * Local ids with a publish request in flight; a repeated start for the same item is ignored.
     */
    private final Collection<Integer> runningTask = new ArrayList<>(1);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        T item = intent.getExtras().getParcelable("item");
        if (runningTask.contains(item.getIdLocal())) {
            Timber.i("Publish [" + item.getIdLocal() + "] already in progress");
        } else {
            runningTask.add(item.getIdLocal());
            P task = getTask(item);
            // getNotification also prepares the builders that the task's ok() uses later.
            startForeground(item.getNotifyId(), task.getNotification());
            task.status.subscribe(new Consumer<T>() {
                @Override
                public void accept(T published) {
                    remove(published);
                }
            });
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            Timber.i("Start publishing task [" + item.getIdLocal() + "]");
        }

        // Not restarted after being killed, so the intent is never null here.
        return START_NOT_STICKY;
    }

    protected abstract P getTask(T upload);

    /**
     * The task has already replaced the progress notification with its ok or failed one under the
     * same id, so the foreground ends without removing it.
     */
    private void remove(T item) {
        runningTask.remove(item.getIdLocal());
        Timber.i("Remove from publish [%d]", item.getIdLocal());
        if (runningTask.isEmpty()) {
            stopForeground(false);
            stopSelf();
        }
    }
}
