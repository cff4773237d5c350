/*
 * Turns a touch area into a hold-to-record voice button. A press starts recording to a fixed
 * private file and shows a countdown panel. A release stops the recording and uploads it, and
 * sliding left past a threshold stops it without uploading. After 60 seconds the recording stops
 * and a dialog asks whether to send it. init must be called first to inflate the layout and attach
 * the touch listener. Subclasses replace doUpload to change the destination while reusing onError
 * and onUploaded, and a local "videoPagingEnabled" broadcast turns paging off for the length of
 * each gesture.
 */
package com.solletra.messenger.core.voice;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solletra.core.Error;
import com.solletra.core.FileUtils;
import com.solletra.core.RetrofitCallback;
import com.solletra.core.ServiceBuilder;
import com.solletra.core.UserData;
import com.solletra.messenger.core.R;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class AudioSwipeHelper {
    private final static String TAG = AudioSwipeHelper.class.getSimpleName();
    private ViewGroup view;
    protected Activity activity;

    protected Uri mFileName;
    private MediaRecorder mRecorder;
    private TextView voiceRecordTimeText;
    private View voiceRecordPoint;
    private ImageView voiceRecordIcon;
    private ProgressBar voiceRecordProgress;
    private TextView voiceRecordHint;
    private Tooltip.TooltipView voiceHint;
    private Timer voiceTimer;
    private View videoRecordSwipeView;
    private UploadListener listener;
    private View voiceRecordSwipeInfoView;
    /**
     * Press time in milliseconds. It drives both the countdown and the under-two-seconds check in
     * uploadFileToTheServer.
     */
    private long touchTime;
    protected long idMedia;
    /**
     * Read from the listener at each press and sent with the upload as "pduration".
     */
    private long pduration;
    /**
     * Set once a recording is abandoned or handed to upload, so later moves and the release do not
     * upload it again.
     */
    private boolean cancelled;
    /**
     * True from the 60-second limit until a dialog button is pressed. While true, every event but
     * release or cancel is ignored, and release does not upload.
     */
    private boolean durationOverflow;

    public void init(ViewGroup view, Activity activity, long idMedia) {
        this.view = view;
        this.activity = activity;
        this.idMedia = idMedia;

        LayoutInflater inflater = activity.getLayoutInflater();
        // With attachToRoot true, inflate returns the parent itself, so the touch listener and the
        // width reads in onSwipe apply to the whole container.
        videoRecordSwipeView = inflater.inflate(R.layout.chat_audio_layout, view, true);
        voiceRecordSwipeInfoView = view.findViewById(R.id.voice_record_info);
        voiceRecordTimeText = (TextView) view.findViewById(R.id.voice_record_time);
        voiceRecordPoint = view.findViewById(R.id.voice_record_point);
        voiceRecordProgress = (ProgressBar) view.findViewById(R.id.voice_record_progress);
        voiceRecordIcon = (ImageView) view.findViewById(R.id.send_audio);
        voiceRecordHint = (TextView) view.findViewById(R.id.voice_record_swipe_info);

        videoRecordSwipeView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches are dropped while the icon is hidden, which is from the start of an
                // upload until hideProgress runs.
                if (voiceRecordIcon.getVisibility() == View.VISIBLE) {
                    onSwipe(event);
                }
                return true;
            }
        });
    }

    private boolean onSwipe(final MotionEvent event) {
        if (durationOverflow && event.getAction() != MotionEvent.ACTION_UP && event.getAction() != MotionEvent.ACTION_CANCEL) {
            //we ignore all events after dialog is presented, except the release
            return true;
        }
        // The divisions are integer ones done before the float conversion. Example: in a 1000 px
        // wide view, width is 500 and leftWidth 100, so a move whose screen x falls below 600
        // makes control negative.
        float offset = event.getX() - view.getWidth() / 2;
        float width = videoRecordSwipeView.getWidth() / 2;
        float leftWidth = view.getWidth() / 10;

        float control = event.getRawX() - width - leftWidth;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Without the microphone permission the press only requests it and marks the gesture
            // cancelled, so the following release uploads nothing.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    ActivityCompat.requestPermissions(activity, new String[]
                            {Manifest.permission.RECORD_AUDIO}, 200);
                }
                cancelled = true;
                return true;
            } else {
                cancelled = false;
            }
            if (voiceHint != null) {
                voiceHint.remove();
                voiceHint.hide();
            }
            // Every recording reuses the same file name, so a new press overwrites the previous
            // recording.
            File file = activity.getFileStreamPath("voice_message.m4a");
            mFileName = Uri.fromFile(file);
            // A recorder left over from an earlier press is released before a new one is built.
            if (mRecorder != null) {
                mRecorder.release();
            }
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.VOICE_RECOGNITION);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setOutputFile(FileUtils.getPath(this.activity, mFileName));
            mRecorder.setAudioEncodingBitRate(96000);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            try {
                mRecorder.prepare();
            } catch (IOException e) {
                Log.e("VideoComment", "prepare() failed");
                mRecorder.release();
                mRecorder = null;
                cancelled = true;
                return true;
            }
            if (listener != null) {
                pduration = listener.getCurrentTime();
            }
            mRecorder.start();
            voiceRecordPoint.setAnimation(AnimationUtils.loadAnimation(activity,
                    com.solletra.core.R.anim.voice_record_blink));
            voiceRecordPoint.animate();


            voiceTimer = new Timer();
            // Ticks run on the timer's own thread, so each one posts to the main looper before
            // touching views and flags.
            voiceTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Handler handler = new Handler(activity.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (durationOverflow) return;
                            // This runs on the main thread after onSwipe returns, so touchTime
                            // below is already set. It counts down from 60 s, and once it reaches 0
                            // it stops recording and opens the dialog.
                            long seconds = 60 - (System.currentTimeMillis() - touchTime) / 1000;
                            if (seconds <= 0) {
                                voiceTimer.cancel();
                                voiceTimer.purge();
                                showConfirmDialog();
                                durationOverflow = true;
                            } else {
                                // Example: 45 seconds left formats as "0:45".
                                String timerString = String.format(Locale.getDefault(), "%d:%02d",
                                        seconds % 3600 / 60,
                                        seconds % 60);
                                voiceRecordTimeText.setText(timerString);
                            }
                        }
                    });
                }
            }, 0, 1000);

            // Tells "videoPagingEnabled" receivers to stop paging; the release branch turns it
            // back on.
            Intent intent = new Intent("videoPagingEnabled");
            intent.putExtra("enabled", false);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            touchTime = System.currentTimeMillis();
            voiceRecordSwipeInfoView.setVisibility(View.VISIBLE);
            // The control widens to full width to show the panel, and hideRecordingPanel shrinks
            // it back to voice_mic_width.
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            view.setLayoutParams(params);
            // Posted so the hint is placed after the widened panel has been laid out and the hint
            // has a real width.
            voiceRecordSwipeInfoView.post(new Runnable() {
                @Override
                public void run() {
                    float offset = event.getX() - view.getWidth() / 2;
                    float distanceWithPadding = offset - voiceRecordHint.getWidth();
                    voiceRecordHint.setTranslationX(distanceWithPadding / 2);
                }
            });

        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (voiceTimer != null) {
                voiceTimer.cancel();
                voiceTimer.purge();
            }
            voiceRecordTimeText.setText(com.solletra.core.R.string.voice_record_initial_time);
            // After the time limit the dialog's Send button does the upload instead, so release
            // only resets the UI.
            if (!cancelled && !durationOverflow) {
                uploadFileToTheServer();
            }
            Intent intent = new Intent("videoPagingEnabled");
            intent.putExtra("enabled", true);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            voiceRecordHint.setTranslationX(0);
        } else {
            // The hint follows the finger at half the distance by which the offset exceeds the
            // hint's width.
            float distanceWithPadding = offset - voiceRecordHint.getWidth();
            voiceRecordHint.setTranslationX(distanceWithPadding / 2);
            // Crossing the left threshold cancels only once. cancelled is set before the call, so
            // uploadFileToTheServer just stops the recorder and hides the panel.
            if (!cancelled && control < 0) {
                cancelled = true;
                uploadFileToTheServer();
            }
        }
        return true;
    }

    /**
     * Stops the capped recording and asks whether to send it. Send uploads the file as it is and
     * Cancel leaves it unsent. Both clear durationOverflow so that the next press works normally.
     */
    private void showConfirmDialog() {
        hideRecordingPanel();
        voiceRecordPoint.clearAnimation();
        if (mRecorder != null) {
            try {
                // stop can throw, for example when the recorder captured no data; the error is
                // logged and the flow continues.
                mRecorder.stop();
            } catch (Exception e) {
                Log.e(AudioSwipeHelper.TAG, e.getMessage(), e);
            }
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity, com.solletra.core.R.style.SimpleDialog);
        dialog.setTitle(activity.getString(com.solletra.core.R.string.voice_record_limit_reached));
        dialog.setMessage(activity.getString(com.solletra.core.R.string.voice_record_send_confirm));
        dialog.setPositiveButton(com.solletra.core.R.string.send, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                uploadFileToTheServer();
                durationOverflow = false;
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(com.solletra.core.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                durationOverflow = false;
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }

    /**
     * Always stops the recorder and hides the panel. It uploads only when the press lasted at
     * least two seconds and the gesture is not cancelled, and it sets cancelled so that the upload
     * happens once.
     */
    private void uploadFileToTheServer() {
        voiceRecordPoint.clearAnimation();
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (Exception e) {
                Log.e(AudioSwipeHelper.TAG, e.getMessage(), e);
            }
        }
        long currentTimeMillis = System.currentTimeMillis();
        // Presses shorter than two seconds show a hint tooltip instead of uploading, even when the
        // gesture was already cancelled.
        if (currentTimeMillis - touchTime < 2000) {
            // Kept in voiceHint so the next press can remove the tooltip.
            voiceHint = Tooltip.make(activity,
                    new Tooltip.Builder(101)
                            .anchor(voiceRecordIcon, Tooltip.Gravity.TOP)
                            .closePolicy(new Tooltip.ClosePolicy()
                                    .insidePolicy(true, false)
                                    .outsidePolicy(true, false), 3000)
                            .activateDelay(300)
                            .showDelay(300).withStyleId(com.solletra.core.R.style.toolTip)
                            .text(activity.getString(com.solletra.core.R.string.voice_message_hint))
                            .maxWidth(500)
                            .withArrow(true)
                            .withOverlay(false)
                            .floatingAnimation(Tooltip.AnimationBuilder.DEFAULT)
                            .build()
            );
            voiceHint.show();
        } else if (!cancelled) {
            // The icon is swapped for a progress bar, which also blocks touches until onError or
            // onUploaded calls hideProgress.
            voiceRecordIcon.setVisibility(View.GONE);
            voiceRecordProgress.setVisibility(View.VISIBLE);
            cancelled = true;
            doUpload();
        }
        hideRecordingPanel();
    }

    /**
     * Sends the recorded file as the "voice" part, with the user hash, idMedia and pduration as
     * text parts. The callback is given Error.class for its result, and a failure goes to onError
     * while a reply goes to onUploaded.
     */
    protected void doUpload() {
        AudioService apiService = ServiceBuilder.buildUpload(AudioService.class);

        File file = FileUtils.getFile(activity, mFileName);
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("voice", file.getName(), requestFile);
        String descriptionString = new UserData(activity).getHash();
        RequestBody description = RequestBody.create(MediaType.parse("multipart/form-data"), descriptionString);
        RequestBody idMediaBody = RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(idMedia));
        RequestBody pdurationBody = RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(pduration));

        apiService.upload(body, description, idMediaBody, pdurationBody).enqueue(new RetrofitCallback<Error>(Error.class) {

            @Override
            protected void onFailure(String error) {
                Log.e(AudioSwipeHelper.TAG, error);
                AudioSwipeHelper.this.onError();
            }

            @Override
            public void onSuccess(Error result) {
                AudioSwipeHelper.this.onUploaded(result);
            }
        });
    }

    /**
     * Restores the icon and reports the failure to the listener, if one is set.
     */
    protected void onError() {
        hideProgress();
        if (listener != null) {
            listener.onFail();
        }
    }

    /**
     * Restores the icon in every case and reports failure only when the reply is not ok; the
     * reply's error text is logged either way.
     */
    protected void onUploaded(Error result) {
        hideProgress();
        if (!result.isOk()) {
            if (listener != null) {
                listener.onFail();
            }
        }
        Log.e(TAG, result.getError());
    }

    private void hideProgress() {
        voiceRecordProgress.setVisibility(View.GONE);
        voiceRecordIcon.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE keeps the panel's space while hiding it, and the container shrinks back to the mic
     * width set in resources.
     */
    private void hideRecordingPanel() {
        voiceRecordSwipeInfoView.setVisibility(View.INVISIBLE);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = activity.getResources().getDimensionPixelSize(com.solletra.core.R.dimen.voice_mic_width);
        view.setLayoutParams(params);
    }

    /**
     * onFail is called when an upload fails, and getCurrentTime is read at each press to supply
     * pduration.
     */
    public interface UploadListener {
        void onFail();

        long getCurrentTime();
    }
}
