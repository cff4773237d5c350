/*
 * Publishes one upload item off the main thread and reports the outcome. doInBackground first
 * calls the subclass's syncData, then runs prepareRequest's call synchronously. An ok response
 * marks the notification, the stored upload and the item as successful. A non-ok or missing body,
 * or an IOException, marks the notification and the stored upload as failed instead. onPostExecute
 * then emits the item on status on the main thread.
 */
package com.solletra.schedule;

import android.app.Notification;
import android.content.Context;
import android.os.AsyncTask;

import com.solletra.core.Error;
import com.solletra.profile.upload.MediaUploadData;
import com.solletra.profile.upload.UploadItem;
import com.solletra.profile.upload.publish.PublishNotificationManager;

import io.reactivex.subjects.BehaviorSubject;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

import timber.log.Timber;

public abstract class PublishTask<T extends UploadItem> extends AsyncTask<Void, Void, Void> {
    /**
     * A BehaviorSubject replays the last item, so a subscriber that attaches after the task
     * finished still gets the outcome.
     */
    public final BehaviorSubject<T> status = BehaviorSubject.create();

    protected final Context context;
    protected final T item;

    protected MediaUploadData uploadData;

    protected PublishTask(T item, Context context){
        this.item = item;
        this.context = context;
    }

    @Override
    protected Void doInBackground(final Void[] params) {
        final PublishNotificationManager manager = getNotificationManager();
        try {
            uploadData = new MediaUploadData(context);
            syncData(item);

            Response<Error> execute = prepareRequest().execute();
            // Retrofit gives a null body for a non-successful HTTP status, and that case goes to
            // the failure branch.
            Error model = execute.body();

            if (model != null && model.isOk()) {
                Timber.w(String.valueOf(execute.errorBody()));
                Timber.w(execute.message());
                Timber.w(model.getError());

                manager.ok();
                uploadData.published(item.getIdLocal());
                item.setSuccess(true);
            } else {
                Timber.i("failed %s", model == null ? null : model.getError());
                failed(manager);
            }
        } catch (IOException e) {
            Timber.e(e, e.getMessage());
            failed(manager);
        }

        return null;
    }

    private void failed(PublishNotificationManager manager) {
        manager.failed();
        uploadData.setFailed(item.getIdLocal(), true);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        status.onNext(item);
    }

    protected abstract PublishNotificationManager getNotificationManager();

    protected abstract Call<Error> prepareRequest();

    protected abstract void syncData(T item);

    public Notification getNotification() {
        return getNotificationManager().build(item.getNotifyId());
    }
}
