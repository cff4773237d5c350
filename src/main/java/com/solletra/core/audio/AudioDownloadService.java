/*
 * AudioDownloadService downloads the audio file named in the AUDIO_URL extra into the app's
 * private files directory, under the last segment of the URL path. Once the file is fully written,
 * it sends a local ACTION_DOWNLOAD_COMPLETE broadcast carrying the absolute path. On an I/O or
 * security failure it logs the error and deletes the partial file.
 */
package com.solletra.core.audio;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.torterex.common.GPStreamUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import timber.log.Timber;

public class AudioDownloadService extends IntentService {

    public AudioDownloadService() {
        super("AudioDownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        InputStream is = null;
        FileOutputStream fos = null;
        File file = null;
        boolean complete = false;
        try {
            String url = intent.getStringExtra("AUDIO_URL");
            URL u = new URL(url);

            is = u.openStream();

            // Everything after the last '/' becomes the local name. For example,
            // ".../voice/abc.m4a" gives "abc.m4a". AudioPlayerDelegate builds the same path to
            // spot the finished download.
            String fileName = url.substring( url.lastIndexOf('/')+1, url.length() );
            DataInputStream dis = new DataInputStream(is);

            byte[] buffer = new byte[1024];
            int length;

            file = getFileStreamPath(fileName);
            fos = new FileOutputStream(file);
            // The loop ends at end of stream, when read returns -1.
            while ((length = dis.read(buffer))>0) {
                fos.write(buffer, 0, length);
            }

            fos.flush();
            fos.close();
            // This is set only after a successful close, so the finally block deletes the file
            // only when the download did not finish.
            complete = true;

            Intent broadcastIntent = new Intent("ACTION_DOWNLOAD_COMPLETE");
            broadcastIntent.putExtra("RESULT_URL",file.getAbsolutePath());

            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcastIntent);
        } catch (IOException | SecurityException e) {
            Timber.e(e,e.getMessage());
        } finally {
            GPStreamUtil.closeQuietly(fos);
            GPStreamUtil.closeQuietly(is);
            if (!complete && file != null) {
                file.delete();
            }
        }
    }
}
