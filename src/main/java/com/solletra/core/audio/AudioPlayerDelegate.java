/*
 * AudioPlayerDelegate plays one audio file at a time from the app's files directory. When the file
 * is not there yet, it starts AudioDownloadService and begins playback when the matching
 * ACTION_DOWNLOAD_COMPLETE broadcast arrives. The playing flag records what the caller asked for,
 * and prepared records whether the asynchronous MediaPlayer preparation has finished. Start
 * happens only when both are true, from play or from onPrepared. While audio plays, a timer
 * broadcasts the remaining time every second as ACTION_TIMER_UPDATE. destroy must be called to
 * unregister the download receiver.
 */
package com.solletra.core.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

public class AudioPlayerDelegate implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

    private final Context context;
    private String currentSource;
    private Timer timer;
    private MediaPlayer mediaPlayer;
    private int duration;
    private boolean playing;
    private boolean prepared;
    private int actualTime;

    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String result = intent.getStringExtra("RESULT_URL");

            // RESULT_URL is the absolute path of the finished download. Only the file that was
            // requested last starts playback.
            if(result.equals(currentSource)){
                play();
            }
        }
    };

    public AudioPlayerDelegate(Context context){
        this.context = context;

        LocalBroadcastManager.getInstance(context).registerReceiver(downloadReceiver,new IntentFilter("ACTION_DOWNLOAD_COMPLETE"));

    }

    /**
     * With no player, this creates one and prepares it asynchronously, and onPrepared then starts
     * it because playing is true. With a player that is still preparing, it only sets playing. On
     * a setup failure the player is released and playing is reset.
     */
    public void play() {
        playing = true;
        if (mediaPlayer == null) {
            Timber.i("media player is null");
            mediaPlayer = new MediaPlayer();
            prepared = false;
            try {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(currentSource);
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                Timber.e(e, e.getMessage());
                mediaPlayer.release();
                mediaPlayer = null;
                playing = false;
            }
        } else if (prepared) {
            Timber.i("play");
            playWithTimer();
        }
    }

    /**
     * Any earlier timer is cancelled so that only one timer broadcasts. Ticks start at once and
     * repeat every 1000 ms on the timer's own thread.
     */
    private void playWithTimer(){
        mediaPlayer.start();

        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        this.timer = new Timer();
        this.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mediaPlayer != null) {
                    try {
                        Intent broadcastIntent = new Intent("ACTION_TIMER_UPDATE");
                        // duration is in seconds and the position is in milliseconds. For example,
                        // duration 90 at position 30500 ms gives 90 - 30 = 60, so "01:00".
                        actualTime = duration - mediaPlayer.getCurrentPosition() / 1000;
                        String durationDisplay = String.format(Locale.getDefault(), "%02d:%02d", (actualTime % 3600 )/ 60, (actualTime % 60));
                        broadcastIntent.putExtra("TIMER_STRING", durationDisplay);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
                    } catch (Exception e) {
                        Timber.e(e, e.getMessage());
                    }

                }
            }
        }, 0, 1000);
    }

    public void pause() {
        playing = false;
        if (mediaPlayer != null && prepared) {
            mediaPlayer.pause();
        }
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
    }

    /**
     * The source's last path segment is mapped to the local file path. If that path is the current
     * source, the call only toggles play and pause. Otherwise the old player and timer are
     * released, and the new file plays at once if it exists or is downloaded first.
     */
    public void setSourceAndPlay(String source, int duration) {
        this.duration = duration;

        String fileName = source.substring(source.lastIndexOf('/') + 1, source.length());
        String tmp = context.getFileStreamPath(fileName).getAbsolutePath();
        if (!tmp.equals(currentSource)) {
            currentSource = null;
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                }
            }

            // currentSource is set before the download starts, so the receiver can match the
            // completion broadcast against it.
            currentSource = tmp;
            boolean fileExists = new File(tmp).exists();
            if (fileExists) {
                play();
            }else {
                Intent intent  = new Intent(context,AudioDownloadService.class);
                intent.putExtra("AUDIO_URL",source);
                context.startService(intent);
            }

        } else {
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

    /**
     * Releases the player so that the next play prepares it again from the start. It then
     * broadcasts the full duration with IS_ENDED. For example, a duration of 125 shows "02:05".
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        mediaPlayer.release();
        mediaPlayer = null;
        timer.cancel();
        timer.purge();
        playing = false;

        Intent broadcastIntent = new Intent("ACTION_TIMER_UPDATE");
        String durationDisplay = String.format(Locale.getDefault(), "%02d:%02d", (duration % 3600 ) / 60, (duration % 60));
        broadcastIntent.putExtra("TIMER_STRING", durationDisplay);
        broadcastIntent.putExtra("IS_ENDED", true);
        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
    }

    public void togglePlay() {
        if (playing) {
            pause();
        }else {
            play();
        }
    }

    public boolean isPlaying() {
        return playing;
    }
}
