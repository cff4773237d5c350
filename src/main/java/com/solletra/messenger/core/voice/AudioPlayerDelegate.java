/*
 * Plays one voice message at a time from the app's private file storage, downloading it through a
 * service first when the file is missing. setSourceAndPlay maps a URL to a local file. It then
 * starts that file, asks AudioDownloadService to fetch it, or toggles pause when the same clip is
 * chosen again. A local broadcast receiver starts playback when a download-complete broadcast
 * names currentSource. While playing, a timer broadcasts the remaining time every second. playing
 * records the wish to play and prepared records MediaPlayer readiness, and destroy unregisters the
 * receiver.
 */
package com.solletra.messenger.core.voice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.v4.content.LocalBroadcastManager;

import com.solletra.core.audio.AudioDownloadService;

import java.io.File;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

public class AudioPlayerDelegate implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
    private final Context context;
    private String currentSource;
    private MediaPlayer mediaPlayer;
    private Timer timer;
    private int actualTime;
    private int duration;
    private boolean playing;
    private boolean prepared;
    BroadcastReceiver downloadReceiver;

    public AudioPlayerDelegate(Context context) {
        this.context = context;

        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String result = intent.getStringExtra("RESULT_URL");
                // currentSource holds the local file path, so playback starts only if the
                // download's RESULT_URL extra equals that path, not the remote URL.
                if (result.equals(currentSource)) {
                    play();
                }
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(downloadReceiver,
                new IntentFilter("ACTION_DOWNLOAD_COMPLETE"));
    }

    /**
     * Covers three states. With no player it builds one and prepares it asynchronously. While
     * preparing it only sets playing, and onPrepared then starts playback. Once prepared it starts
     * at once.
     */
    public void play() {
        playing = true;
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            prepared = false;
            try {
                Timber.i("play %s", currentSource);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(currentSource);
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                Timber.e(e.getMessage(), e);
                mediaPlayer.release();
                mediaPlayer = null;
                playing = false;
            }
        } else if (prepared) {
            playWithTimer();
        }
    }

    private void playWithTimer() {
        mediaPlayer.start();

        // The old timer is cancelled before a new one is made, so only one ticker broadcasts at a
        // time.
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        timer = new Timer();


        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mediaPlayer != null) {
                    try {
                        Intent intent = new Intent("ACTION_TIMER_UPDATE");
                        // duration is in seconds and the player position in milliseconds. Example:
                        // duration 75 at position 20000 ms gives 55, shown as "00:55".
                        actualTime = duration - (mediaPlayer.getCurrentPosition() / 1000);
                        String timerString = String.format(Locale.getDefault(), "%02d:%02d",
                                actualTime % 3600 / 60,
                                actualTime % 60);
                        intent.putExtra("TIMER_STRING", timerString);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    } catch (Exception e) {
                        Timber.e(e.getMessage(), e);
                    }
                }
            }
        }, 0, 1000);
    }

    private void pause() {
        playing = false;
        // An unprepared player is not paused; clearing playing is enough, because onPrepared then
        // does not start it.
        if (mediaPlayer != null && prepared) {
            mediaPlayer.pause();
        }
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
    }

    public void setSourceAndPlay(String source, int duration) {
        this.duration = duration;
        // Only the last path segment is kept, so ".../voice/clip.m4a" maps to "clip.m4a" in the
        // app's files directory. Clips with the same name under different paths share one local
        // file.
        String fileName = source.substring(source.lastIndexOf('/') + 1, source.length());
        String finalSource = context.getFileStreamPath(fileName).getAbsolutePath();
        // A different clip releases the current player and stops its timer before switching.
        if (!finalSource.equals(currentSource)) {
            currentSource = null;// let's mark that we are not playing anything
            if (mediaPlayer != null) {
                //if something is playing, release it and cancel the timer
                mediaPlayer.release();
                mediaPlayer = null;
                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                }
            }
            currentSource = finalSource;
            // A file already on disk is played directly. Otherwise the download service gets the
            // remote URL, and playback waits for the completion broadcast.
            boolean existing = new File(finalSource).exists();
            if (existing) {
                play();
            } else {
                Intent intent = new Intent(context, AudioDownloadService.class);
                intent.putExtra("AUDIO_URL", source);
                context.startService(intent);
            }
        } else {
            //same source: pause or resume
            togglePlay();
        }
    }

    public void destroy() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(downloadReceiver);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (playing) {
            playWithTimer();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Releasing the player here means the next play of the same source builds a new player and
        // starts from the beginning.
        mediaPlayer.release();
        mediaPlayer = null;
        timer.cancel();
        timer.purge();
        playing = false;
        // The final broadcast shows the full duration again (75 s gives "01:15") and sets IS_ENDED
        // to true.
        Intent intent = new Intent("ACTION_TIMER_UPDATE");
        String timerString = String.format(Locale.getDefault(), "%02d:%02d",
                duration % 3600 / 60,
                duration % 60);
        intent.putExtra("TIMER_STRING", timerString);
        intent.putExtra("IS_ENDED", true);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void togglePlay() {
        if (playing) {
            pause();
        } else {
            play();
        }
    }
}
