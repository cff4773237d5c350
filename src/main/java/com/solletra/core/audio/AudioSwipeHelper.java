/*
 * Turns a press-and-hold on a microphone panel into a recorded voice message that is uploaded as
 * multipart form data. init inflates the panel and routes its touches to onSwipe. On press,
 * onSwipe starts a MediaRecorder and a one-second countdown; on release it stops and uploads; on a
 * leftward drag past a threshold it cancels. Shared fields tie these steps together: cancelled is
 * set once an upload starts or the gesture is abandoned, touchTime drives both the countdown and
 * the too-short check, and durationOverflow freezes touches while the sixty-second limit dialog is
 * open. init must run before any touch, and upload results reach the listener through onError and
 * onUploaded.
 */
package com.solletra.core.audio;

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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solletra.core.Error;
import com.solletra.core.FileUtils;
import com.solletra.core.R;
import com.solletra.core.RetrofitCallback;
import com.solletra.core.ServiceBuilder;
import com.solletra.core.UserData;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import timber.log.Timber;

public class AudioSwipeHelper {

    protected Activity activity;
    private ViewGroup view;
    protected long idMedia;
    private View voiceRecordSwipeInfoView;
    private TextView voiceRecordTimeText;
    /**
     * Recorder for the current gesture. It is released and replaced on each granted press, and set
     * to null only when prepare fails.
     */
    private MediaRecorder mRecorder;
    protected Uri mFileName;
    private View videoRecordSwipeView;
    /**
     * Wall-clock milliseconds of the press. The countdown and the 2000 ms short-recording check
     * both subtract it from the current time.
     */
    private long touchTime;
    private ProgressBar voiceRecordProgress;
    private ImageView voiceRecordIcon;
    private TextView voiceRecordHint;
    private View voiceRecordPoint;
    private Tooltip.TooltipView voiceHint;
    private Timer voiceTimer;
    private UploadListener listener;
    /**
     * While true, a release uploads nothing. A denied permission, a prepare failure, a cancelling
     * drag or a started upload sets it.
     */
    private boolean cancelled;
    /**
     * The listener's getCurrentTime(), read just before recording starts and sent as the duration
     * part. Without a listener it keeps its previous value, which starts at 0.
     */
    private long pduration;
    /**
     * Set once the countdown reaches zero and cleared by either dialog button.
     */
    private boolean durationOverflow;

    /**
     * Must run before any touch reaches the panel. With attachToRoot true, inflate returns view
     * itself, so videoRecordSwipeView is the container and the touch listener covers the whole
     * panel.
     */
    public void init(ViewGroup view, Activity activity, long idMedia) {
        this.view = view;
        this.activity = activity;
        this.idMedia = idMedia;
        videoRecordSwipeView = activity.getLayoutInflater().inflate(R.layout.audio_layout, view, true);

        voiceRecordSwipeInfoView = view.findViewById(R.id.voice_record_info);
        voiceRecordTimeText = view.findViewById(R.id.voice_record_time);
        voiceRecordPoint = view.findViewById(R.id.voice_record_point);
        voiceRecordProgress = view.findViewById(R.id.voice_record_progress);
        voiceRecordIcon = view.findViewById(R.id.send_audio);
        voiceRecordHint = view.findViewById(R.id.voice_record_swipe_info);
        videoRecordSwipeView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches are ignored while the send icon is hidden, that is, while an upload's
                // progress bar shows. Returning true keeps the gesture's later events coming.
                if (voiceRecordIcon.getVisibility() == View.VISIBLE) AudioSwipeHelper.this.onSwipe(event);
                return true;
            }
        });
    }

    private boolean onSwipe(final MotionEvent event) {
        // While the limit dialog is open, every touch except the release is swallowed, and the
        // release skips the upload, so it cannot trigger a second upload.
        if (durationOverflow && event.getAction() != MotionEvent.ACTION_UP && event.getAction() != MotionEvent.ACTION_CANCEL) return true;
        // Cancel threshold, used only by the move branch. Because videoRecordSwipeView is view, a
        // 1000 px wide panel gives rawX - 500 - 100, so a drag to rawX below 600 cancels.
        final float limit = event.getRawX() - videoRecordSwipeView.getWidth() / 2 - view.getWidth() / 10;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Without the microphone permission, the press only asks for it (request code 200) and
            // marks the gesture cancelled, so its release sends nothing.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, 200);
                }
                cancelled = true;
            } else {
                cancelled = false;
                if (voiceHint != null) {
                    voiceHint.remove();
                    voiceHint.hide();
                }
                // Every recording overwrites the same file in the app's private files directory,
                // and doUpload later reads it through mFileName.
                File file = activity.getFileStreamPath("voice_message.m4a");
                mFileName = Uri.fromFile(file);
                // Frees the previous recorder before a new one claims the microphone.
                if (mRecorder != null) mRecorder.release();
                mRecorder = new MediaRecorder();
                mRecorder.setAudioSource(MediaRecorder.AudioSource.VOICE_RECOGNITION);
                mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                mRecorder.setOutputFile(FileUtils.getPath(activity, mFileName));
                mRecorder.setAudioEncodingBitRate(96000);
                mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

                // On prepare failure the gesture is cancelled and returns early, so no timer,
                // broadcast or panel change happens.
                try {
                    mRecorder.prepare();
                } catch (IOException e) {
                    Timber.e("prepare() failed");
                    mRecorder.release();
                    mRecorder = null;
                    cancelled = true;
                    return true;
                }
                if (listener != null) pduration = listener.getCurrentTime();
                mRecorder.start();
                voiceRecordPoint.setAnimation(AnimationUtils.loadAnimation(activity, R.anim.voice_record_blink));
                voiceRecordPoint.animate();
                voiceTimer = new Timer();
                // Run code every 1000 miliseconds
                voiceTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        //work for second thread switch to main
                        Handler handler = new Handler(activity.getMainLooper());
                        Runnable runnableCode = new Runnable() {
                            @Override
                            public void run() {
                                //work in main
                                if (durationOverflow) return;
                                // Seconds left out of 60. The runnable runs on the main looper
                                // only after this press handler has returned, so touchTime, set
                                // below, is already current. For example, 15.4 s after the press
                                // gives 60 - 15 = 45, shown as 0:45; at 60 s or more the timer
                                // stops and the limit dialog opens.
                                long realDuration = 60 - (System.currentTimeMillis() - touchTime) / 1000;
                                if (realDuration <= 0) {
                                    voiceTimer.cancel();
                                    voiceTimer.purge();
                                    showConfirmDialog();
                                    durationOverflow = true;
                                } else {
                                    // %3600/60 gives minutes and %60 gives seconds, so the first
                                    // tick shows 1:00.
                                    String durationDisplay = String.format(Locale.getDefault(), "%d:%02d", realDuration % 3600 / 60, realDuration % 60);
                                    voiceRecordTimeText.setText(durationDisplay);
                                }
                            }
                        };
                        handler.post(runnableCode);
                    }
                }, 0, 1000);
                // Sends a local broadcast with enabled=false while recording; the release branch
                // sends true.
                Intent intent = new Intent("videoPagingEnabled");
                intent.putExtra("enabled", false);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                touchTime = System.currentTimeMillis();
                voiceRecordSwipeInfoView.setVisibility(View.VISIBLE);
                // The container widens to full width for the recording panel, and
                // hideRecordingPanel shrinks it back to voice_mic_width.
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                view.setLayoutParams(params);
                // Posted so the hint is placed after the new layout has given view and
                // voiceRecordHint their widths.
                voiceRecordSwipeInfoView.post(new Runnable() {
                    @Override
                    public void run() {
                        float x = event.getX() - view.getWidth() / 2;

                        float diff = x - voiceRecordHint.getWidth();
                        voiceRecordHint.setTranslationX(diff / 2);
                    }
                });
            }

        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // voiceTimer is null only if no press has yet started recording.
            if (voiceTimer != null) {
                voiceTimer.cancel();
                voiceTimer.purge();
            }
            voiceRecordTimeText.setText(R.string.voice_record_initial_time);
            // The limit dialog's Send button does the upload instead when durationOverflow is set.
            if (!cancelled && !durationOverflow) uploadFileToTheServer();
            Intent intent = new Intent("videoPagingEnabled");
            intent.putExtra("enabled", true);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            voiceRecordHint.setTranslationX(0);
        } else {
            // The hint follows the finger at half the offset. With a 1000 px panel, x 900 and a
            // 200 px hint, (900 - 500 - 200) / 2 moves it 100 px.
            float x = event.getX() - view.getWidth() / 2;
            float diff = x - voiceRecordHint.getWidth();
            voiceRecordHint.setTranslationX(diff / 2);
            // The first drag past the threshold sets cancelled before calling
            // uploadFileToTheServer, so that call only stops the recorder and hides the panel
            // without sending.
            if (!cancelled && limit < 0) {
                cancelled = true;
                uploadFileToTheServer();
            }
        }
        return true;
    }

    /**
     * Runs on the main thread from the countdown once the limit is hit. The recorder is stopped
     * here; a second stop in uploadFileToTheServer fails, and that failure is caught and logged.
     */
    private void showConfirmDialog() {
        hideRecordingPanel();
        voiceRecordPoint.clearAnimation();
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (Exception e) {
                Timber.e(e, e.getMessage());
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.SimpleDialog);
        builder.setTitle(activity.getString(R.string.voice_record_limit_reached));

        builder.setMessage(activity.getString(R.string.voice_record_send_confirm));

        // Sending goes through uploadFileToTheServer. The press was at least 60 s ago, so the
        // short-recording check passes and the file uploads unless cancelled is set.
        builder.setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                uploadFileToTheServer();
                durationOverflow = false;
                dialog.dismiss();
            }
        });

        // Only clears the flag and leaves the recorded file in place.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                durationOverflow = false;
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Common end of a recording: it stops the recorder, logging and ignoring any failure, then
     * shows a hint, starts the upload or does neither, and in all three cases hides the panel.
     */
    private void uploadFileToTheServer() {
        voiceRecordPoint.clearAnimation();
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (Exception e) {
                Timber.e(e, e.getMessage());
            }
        }

        // Under 2000 ms since the press counts as a tap. The voice_message_hint tooltip appears
        // above the icon for up to 3000 ms and nothing is sent.
        if (System.currentTimeMillis() - touchTime < 2000) {
            voiceHint = Tooltip.make(activity, new Tooltip.Builder(101)
                    .anchor(voiceRecordIcon, Tooltip.Gravity.TOP)
                    .closePolicy(new Tooltip.ClosePolicy()
                            .insidePolicy(true, false)
                            .outsidePolicy(true, false), 3000)
                    .activateDelay(300)
                    .showDelay(300)
                    .withStyleId(R.style.toolTip)
                    .text(activity.getString(R.string.voice_message_hint))
                    .maxWidth(500)
                    .withArrow(true)
                    .withOverlay(false)
                    .floatingAnimation(Tooltip.AnimationBuilder.DEFAULT)
                    .build());
            voiceHint.show();
        } else if (!cancelled) {
            // Hiding the icon also makes init's touch listener ignore touches until hideProgress
            // restores it, and setting cancelled blocks a repeat upload.
            voiceRecordIcon.setVisibility(View.GONE);
            voiceRecordProgress.setVisibility(View.VISIBLE);
            cancelled = true;
            doUpload();
        }

        hideRecordingPanel();
    }

    /**
     * Sends four multipart parts: the recorded file as voice, the UserData hash, idMedia, and
     * pduration as a string. The call is asynchronous: onFailure leads to onError and onSuccess to
     * onUploaded, and both restore the icon.
     */
    protected void doUpload() {
        AudioService service = ServiceBuilder.buildUpload(AudioService.class);
        File file = FileUtils.getFile(activity, mFileName);
        RequestBody requestFile = RequestBody.create(
                MediaType.parse("multipart/form-data"),
                file);
        MultipartBody.Part body = MultipartBody.Part.createFormData(
                "voice",
                file.getName(),
                requestFile);
        String descriptionString = new UserData(activity).getHash();
        RequestBody description = RequestBody.create(
                MediaType.parse("multipart/form-data"),
                descriptionString
        );
        RequestBody id_media = RequestBody.create(
                MediaType.parse("multipart/form-data"),
                String.valueOf(idMedia)
        );
        RequestBody duration = RequestBody.create(
                MediaType.parse("multipart/form-data"),
                String.valueOf(pduration)
        );
        service.upload(body, description, id_media, duration).enqueue(new RetrofitCallback<Error>(Error.class) {
            @Override
            protected void onFailure(String errorMessage) {
                Timber.e(errorMessage);
                AudioSwipeHelper.this.onError();
            }

            @Override
            public void onSuccess(Error response) {
                AudioSwipeHelper.this.onUploaded(response);
            }
        });
    }

    /**
     * Protected so subclasses can extend it; restores the send icon and tells the listener, if one
     * is set.
     */
    protected void onError() {
        hideProgress();
        if (listener != null) {
            listener.onFail();
        }
    }

    /**
     * The request went through, but the listener still gets onFail when isOk() is false;
     * getError() is logged either way.
     */
    protected void onUploaded(Error response) {
        hideProgress();
        if (!response.isOk() && listener != null) {
            listener.onFail();
        }
        Timber.i(response.getError());
    }

    private void hideProgress() {
        voiceRecordProgress.setVisibility(View.GONE);
        voiceRecordIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Undoes the press-time widening and hides the panel without removing it from layout.
     */
    private void hideRecordingPanel() {
        voiceRecordSwipeInfoView.setVisibility(View.INVISIBLE);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = activity.getResources().getDimensionPixelSize(R.dimen.voice_mic_width);
        view.setLayoutParams(params);
    }


    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    /**
     * getCurrentTime is read once per press and sent as the duration part. onFail is called both
     * for transport failures and for responses that are not ok.
     */
    public interface UploadListener {
        void onFail();

        long getCurrentTime();
    }
}
