/*
 * Keeps the running state of one upload: how many bytes are done, the size of the current chunk,
 * the session id, and when the last chunk finished. UploadVideoTask asks it for these values and
 * reports each accepted chunk back. It stores every change in MediaUploadData under the item's
 * local id.
 */
package com.solletra.profile.upload;

import android.content.Context;

import timber.log.Timber;

/**
 * Tracks one upload's byte count, chunk size and session, and writes each step to MediaUploadData
 * under the item's local id, as the rest of the upload reads it.
 */
public class UploadStateManager<T extends UploadItem> {
    private MediaUploadData uploadData;
    private int bufferSize;
    long fileSize;
    private int total;
    private int videoId;
    private long sessionId;
    private long startTime;

    public UploadStateManager(Context context, T upload) {
        uploadData = new MediaUploadData(context);
        startTime = System.currentTimeMillis();
        videoId = upload.getIdLocal();
    }

    public int getProgress() {
        if (fileSize > 0) {
            // The 100L makes the multiplication use long arithmetic, so it cannot overflow an int.
            // For example, 256000 done of 1024000 gives 25.
            return (int) (((total) * 100L) / fileSize);
        }
        return 0;
    }

    long getTotal() {
        // Loads the stored byte count so the upload resumes from it. This must run before
        // saveChunk adds to total.
        total = (int) uploadData.getTotal(videoId);
        return total;

    }

    long getSessionID() {
        sessionId = System.nanoTime();
        // A stored id of 0 means no session yet, so the nanoTime value becomes the new session id.
        long lastSessionId = uploadData.getSessionId(videoId);
        if (lastSessionId != 0) {
            sessionId = lastSessionId;
        }

        return sessionId;
    }

    boolean isCancelled() {
        return uploadData.isCancel(videoId);
    }

    void saveChunk(int read) {
        total += read;
        long spendMillis = System.currentTimeMillis() - startTime;
        // Resetting startTime means each speed covers only the time since the previous chunk.
        startTime = System.currentTimeMillis();
        // Kilobits per second. For example, 512000 bytes over 1000 ms gives
        // 512000*8/1000/1024*1000 = 4000.
        int kbs = (int) (((bufferSize * 8d) / spendMillis / 1024) * 1000);
        Timber.e("update speed %d, %d %d", videoId, kbs, getProgress());
        uploadData.updateSpeed(videoId, kbs);
        uploadData.saveCurrentChunk(videoId, sessionId, total);
        uploadData.updateProgress(videoId, getProgress());
    }

    // Index of the last byte of the next chunk
    long getUploaded() {
        // Needs getBufferSize to have run first. For example, total 0 with a 512000 buffer gives
        // 511999.
        return total + bufferSize - 1;
    }

    int getBufferSize(int available) {
        if (available > 0) {
            // The chunk is capped at 512000 bytes. An available count of 0 or less also gives
            // 512000.
            bufferSize = (int) Math.min(available, 512000L);
        } else {
            bufferSize = 512000;
        }
        return bufferSize;
    }

    public void cancel() {
        uploadData.cancel(videoId);
    }

    public void publish(String id) {
        uploadData.publish(videoId, id);
        uploadData.updateProgress(videoId, 100);
    }

    void uploadFailed() {
        uploadData.setFailed(videoId, true);
    }
}
