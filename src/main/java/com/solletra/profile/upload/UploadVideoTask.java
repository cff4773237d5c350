/*
 * Uploads one item's file in chunks on an AsyncTask background thread. It resumes from the byte
 * count and session id read through UploadStateManager, and POSTs each chunk with Content-Range
 * and Session-ID headers. A 201 reply records the chunk and moves on; a 200 reply ends the loop,
 * and its JSON id goes to stateManager.publish. A failed attempt resends the same buffer after a
 * pause, and a cancel check before and after each request stops the loop. Progress goes to the
 * notification manager that the subclass supplies, and onPostExecute emits the item on status.
 */
package com.solletra.profile.upload;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.solletra.UploadNotificationManager;
import com.solletra.core.FileUtils;
import com.solletra.core.Hosts;
import com.solletra.core.UserData;

import io.reactivex.subjects.PublishSubject;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONObject;

import timber.log.Timber;

public abstract class UploadVideoTask<T extends UploadItem> extends AsyncTask<Void, Integer, Integer> {
    protected final Context context;
    protected final T info;
    private InputStream fileInputStream;
    private byte[] buffer;
    private long total;
    private long uploaded;
    private long sessionId;
    private long fileSize;

    /**
     * Counts failed attempts in a row.
     */
    private byte tryCount;
    private UploadStateManager stateManager;
    private UploadNotificationManager manager;
    /**
     * Emits info once, from onPostExecute, whether the upload succeeded, was cancelled or failed.
     */
    public final PublishSubject<T> status = PublishSubject.create();

    public UploadVideoTask(final Context context,
                           T info) {
        this.context = context;
        this.info = info;
        this.stateManager = new UploadStateManager(context, info);
        // Called from this constructor after context and info are set, so an override may use
        // those fields but not fields of its own subclass.
        this.manager = getNotificationManager();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        String hash = new UserData(context).getHash();
        HttpURLConnection conn = null;

        sessionId = stateManager.getSessionID();
        total = stateManager.getTotal();
        try {
            Uri path = info.getPath();

            String type = context.getContentResolver().getType(path);
            Timber.i("type: " + type);

            if (type != null) {
                fileInputStream = context.getContentResolver().openInputStream(path);
            } else {
                fileInputStream = new FileInputStream(new File(path.getPath()));
            }

            // Moves past the bytes the server has already accepted, so the first chunk starts at
            // offset total.
            fileInputStream.skip(total);

            long size = FileUtils.calculateFileSize(context, path);
            if (size <= 0) {
                // When no size can be worked out, the bytes available from the stream are used
                // instead.
                size = fileInputStream.available();
            }

            fileSize = size;

            // Shared with stateManager so getProgress can divide by it. It is set before any
            // saveChunk call.
            stateManager.fileSize = fileSize;

            int serverResponseCode = 0;
            URL url = new URL(Hosts.server() + "/rocket/sv?key=" + hash);

            int read = 0;
            while (serverResponseCode != 200) {
                if (stateManager.isCancelled()) {
                    manager.cancel(info.getNotifyId());
                    break;
                }

                try {
                    // A buffer left from a failed attempt is sent again
                    if (buffer == null) {
                        int available = fileInputStream.available();
                        int bufferSize = stateManager.getBufferSize(available);
                        // For example, total 1024000 with a 512000 buffer gives 1535999, sent as
                        // bytes 1024000-1535999.
                        uploaded = stateManager.getUploaded();
                        buffer = new byte[bufferSize];
                        read = 0;
                        int n;
                        // A single read may return fewer bytes than asked, so the loop keeps
                        // filling until the buffer is full or the stream ends.
                        while (read < bufferSize
                                && (n = fileInputStream.read(buffer, read, bufferSize - read)) > 0) {
                            read += n;
                        }
                        if (read < bufferSize) {
                            buffer = Arrays.copyOf(buffer, read);
                            // On a short final chunk the end index is trimmed too. For example,
                            // total 1024000 and read 300 give 1024299.
                            uploaded = total + read - 1;
                        }
                    }

                    conn = (HttpURLConnection) url.openConnection();
                    serverResponseCode = sendData(conn);

                    Timber.e("##response code: %d %d", serverResponseCode, info.getIdLocal());

                    // A cancel seen after sending stops the loop without recording the chunk.
                    if (stateManager.isCancelled()) {
                        manager.cancel(info.getNotifyId());
                        conn.disconnect();
                        break;
                    }

                    // Any other code goes to the catch below, which pauses and retries.
                    if (serverResponseCode != 201 && serverResponseCode != 200) {
                        throw new IOException("response code " + serverResponseCode);
                    }
                    // Cleared only once the server has accepted the chunk. An exception or an
                    // error code leaves the buffer to be resent as it is.
                    buffer = null;

                    if (serverResponseCode == 201) {
                        // saveChunk advances stateManager's own total, and this task's total is
                        // advanced on the next line. Content-Range uses one and progress uses the
                        // other, so both must move together.
                        stateManager.saveChunk(read);
                        total += read;
                        publishProgress(stateManager.getProgress(), 0);
                    } else if (serverResponseCode == 200) {
                        stateManager.saveChunk(read);
                        // 200 marks the final chunk; total is not advanced here because the loop
                        // ends.
                        publish(conn.getInputStream());
                    }

                    conn.disconnect();
                    // Reset after any accepted chunk. Each failure waits one second, and the
                    // 12th failure in a row ends the upload.
                    tryCount = 0;
                } catch (Exception e) {
                    Timber.e(e, e.getMessage());
                    if (conn != null) {
                        conn.disconnect();
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (Exception ex) {
                    }

                    if (tryCount > 10) {
                        // This exception is caught by the outer catch, which marks the upload
                        // failed.
                        throw new Exception("todo");
                    }
                    tryCount++;
                }
            }
        } catch (Exception ex) {
            // Also catches errors from opening the file or building the URL. The stored entry is
            // marked failed and a local "UploadFailed" broadcast is sent.
            stateManager.uploadFailed();
            Timber.e(ex, ex.getMessage());
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
            Intent intent = new Intent("UploadFailed");
            broadcastManager.sendBroadcast(intent);
        } finally {
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (IOException e1) {
                Timber.e(e1, e1.getMessage());
            }
        }

        // The notify id is returned in every case, and onPostExecute cancels that notification.
        return info.getNotifyId();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // values[0] is the percent; the second value is not read here.
        manager.updateProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        status.onNext(info);
        manager.cancel(info.getNotifyId());
    }

    private void publish(InputStream inputStream) {
        try {
            BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder result = new StringBuilder();
            String line;
            while ((line = rd.readLine()) != null) {
                result.append(line);
            }
            JSONObject res = new JSONObject(result.toString());
            // An id equal to the text "null" counts as a failed upload.
            if (res.getString("id").equals("null")) {
                Timber.e("unable to upload");
                failed();
            } else {
                stateManager.publish(res.getString("id"));
                publishProgress(100, 0);
            }

            inputStream.close();
            rd.close();
        } catch (Exception ex) {
            Timber.e(ex, ex.getMessage());
            failed();
        }
    }

    private void failed() {
        // Cancels the stored upload and its notification, then sends a local
        // "ERROR_UNABLE_TO_UPLOAD" broadcast.
        stateManager.cancel();
        manager.cancel(info.getNotifyId());
        Intent broadcastIntent = new Intent("ERROR_UNABLE_TO_UPLOAD");
        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
    }

    private int sendData(HttpURLConnection conn) throws IOException {
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/octet-stream");
        conn.setRequestProperty("Content-Disposition",
                "attachment; filename=\"" + info.getPath() + "\"");
        // Uses the task's total, uploaded and fileSize, giving for example "bytes
        // 0-511999/1024000".
        conn.setRequestProperty("Content-Range", "bytes " + total + "-"
                + uploaded + "/" + fileSize);
        conn.setRequestProperty("Session-ID", String.valueOf(sessionId));
        conn.setUseCaches(false);
        conn.setDoInput(true);
        conn.setDoOutput(true);
        DataOutputStream request = new DataOutputStream(conn.getOutputStream());
        request.write(buffer);
        request.flush();
        request.close();
        // Blocks until the server answers the request.
        return conn.getResponseCode();
    }

    protected abstract UploadNotificationManager getNotificationManager();

    public Notification getNotification() {
        // Builds the item's notification from the same manager that shows progress.
        return manager.build(info.getNotifyId());
    }
}
