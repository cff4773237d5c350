/*
 * Runs a live publishing pipeline. Camera preview frames and microphone PCM go to video and audio
 * encoders, whose output lands in two blocking queues; a muxer thread drains those queues in
 * timestamp order and hands each packet to native send calls. startStream builds the codec format,
 * starts the video encoder on the camera handler thread, opens the native link, then starts the
 * audio thread and the muxer; stopStream and forceStop tear these down in that same order. The
 * muxer measures sent video bits over one-second and one-minute windows, and the video encoder
 * callback uses those figures and the time span held in the video queue to restart the encoder at
 * a lower or higher bitrate. The audio capture start time is the timestamp base for both tracks,
 * and the volatile isStreaming flag is what ends the audio and muxer loops.
 */
package com.sg.evnotec;

import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;

import com.sg.evnotec.callbacks.OnBitrateChangedListener;
import com.sg.evnotec.callbacks.OnConnectionStateListener;
import com.sg.evnotec.callbacks.OnDataEncodedListener;
import com.sg.evnotec.callbacks.OnDataSentChangedListener;
import com.sg.evnotec.datatypes.EncodedData;
import com.sg.evnotec.datatypes.RawData;
import com.sg.evnotec.datatypes.SentData;
import com.sg.evnotec.mediacodec.BaseMediaCodec;
import com.sg.evnotec.mediacodec.CreateMediaCodecFactory;
import com.sg.evnotec.mediacodec.MediaCodecFormat;

import java.io.IOException;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Serves as the camera preview callback, so each preview frame arrives in onPreviewFrame; the same
 * instance is handed to the camera handler thread whenever the video encoder starts or restarts.
 */
class MainWorker implements Camera.PreviewCallback {

    /**
     * Set by startStream and cleared by stopStream, forceStop or a failed native send; the audio
     * and muxer loops read it from their own threads, hence volatile.
     */
    private volatile boolean isStreaming;
    /**
     * True only after NativeMethods.open succeeded in openStreamingLink; stopStream refuses to run
     * without it.
     */
    private volatile boolean isStreamingLinkOpen;

    /**
     * Last one-second video bitrate in kilobits per second, written by the muxer thread on each
     * sent video packet and read by the video encoder callback.
     */
    private volatile int currentBitrateInKiloBites;
    /**
     * Bits sent in the last minute, plus 64,000, divided by the milliseconds between the oldest
     * and newest kept packet, which yields kilobits per second.
     */
    private volatile int currentMinuteBitrateInKiloBites;
    private int averageBitrateInKiloBites;

    /**
     * Bitrate the video encoder runs at, in bits per second, kept between the stream's minimum and
     * maxEncoderBitrate by changeVideoEncoderBitrate.
     */
    private int currentEncoderBitrate;
    private int newEncoderBitrate;
    private int maxEncoderBitrate;
    private long encodedTime;
    /**
     * Timestamp span between the oldest and newest queued video packet, or 0 while four or fewer
     * are queued; the adaptation logic treats more than 2,000,000 as a backlog.
     */
    private volatile long encodedVideoTimeLength;
    /**
     * Time of the last bitrate change or stream start; it spaces out changes, 4 seconds after any
     * change and 15 seconds before an increase.
     */
    private long startCheckEncoderBitrateTime;

    private OnConnectionStateListener mOnConnectionStateListener;
    private OnBitrateChangedListener mOnBitrateChangedListener;
    private OnDataSentChangedListener mOnDataSentChangedListener;
    private CameraManager mCameraManager;
    private PublisherImpl mPublisher;
    private StreamParameters mStreamParameters;
    private MediaCodecFormat mMediaCodecFormat;

    private Thread mAudioThread;
    private AudioWorker mAudioWorker;
    private Thread mMuxerThread;

    private BaseMediaCodec mAudioEncoder;
    private BaseMediaCodec mVideoEncoder;

    private OnDataEncodedListener mVideoEncoderCallback;
    private OnDataEncodedListener mAudioEncoderCallback;

    /**
     * Filled by the encoder callbacks and drained by the Muxer; replaced with new empty queues on
     * each full startStream.
     */
    private BlockingQueue<EncodedData> mEncodedVideoQueue;
    private BlockingQueue<EncodedData> mEncodedAudioQueue;

    /**
     * Direction flags of the bitrate controller; while either is set, no further change is made
     * until 4 seconds after the last one.
     */
    private boolean increasingEncoderBitrate;
    private boolean decreasingEncoderBitrate;

    private NoiseSuppressor noiseSuppressor;
    private AcousticEchoCanceler acousticEchoCanceler;

    /**
     * Preference applied to the echo canceller and noise suppressor when AudioWorker.init creates
     * them, and changed by the enable and disable methods.
     */
    private boolean aecEnabled;
    /**
     * Microseconds (milliseconds times 1000) at which audio recording started; 0 means no audio is
     * running, and onPreviewFrame drops frames until it is set.
     */
    private long mAudioStartTime;
    private long mVideoTimeStamp;

    /**
     * Base for the elapsed-time column in log lines; 0 until the first log call.
     */
    private long startTime;

    private Timer mLoggingTimer;

    /**
     * Starts true so no frame is encoded before an encoder exists; set true while the encoder is
     * being stopped or restarted and false once a usable encoder is installed.
     */
    private AtomicBoolean videoEncoderIsStopped = new AtomicBoolean(true);

    protected MainWorker(CameraManager cameraManager, PublisherImpl publisher) {
        this.mCameraManager = cameraManager;
        this.mPublisher = publisher;
    }

    void setOnBitrateChangedListener(OnBitrateChangedListener onBitrateChangedListener) {
        this.mOnBitrateChangedListener = onBitrateChangedListener;
    }

    void setOnConnectionStateListener(OnConnectionStateListener onConnectionStateListener) {
        this.mOnConnectionStateListener = onConnectionStateListener;
    }

    void setOnDataSentChangedListener(OnDataSentChangedListener onDataSentChangedListener) {
        this.mOnDataSentChangedListener = onDataSentChangedListener;
    }

    /**
     * The callback queues each encoded frame, then adapts the encoder bitrate: a backlog above
     * 2,000,000 with the minute rate below the encoder rate cuts it to 80% of the minute rate, and
     * a later calm period raises it to 105% of the larger measured rate. Example: minute rate 1500
     * with the encoder at 2,000,000 gives 1,200,000; a current rate of 1800 with a minute rate of
     * 1700 gives a raise to 1,890,000, clamped to maxEncoderBitrate.
     */
    private void setUpVideoEncoderCallback() {
        mVideoEncoderCallback = new OnDataEncodedListener() {
            @Override
            public void onDataEncoded(EncodedData encodedData) {
                if (encodedData == null) {
                    Logger.e("MainWorker: onDataEncoded encodedData == null");
                    return;
                }
                encodedTime = System.currentTimeMillis();
                mEncodedVideoQueue.offer(encodedData);
                // Computed after the offer so the newest frame is part of the measured span.
                encodedVideoTimeLength = getEncodedVideoTimeLength(encodedData);
                // While a change is in progress, any further change is held off until 4 seconds
                // after the previous one, giving the restarted encoder time to settle at the new
                // rate.
                if ((decreasingEncoderBitrate || increasingEncoderBitrate) && startCheckEncoderBitrateTime + 4000 >= encodedTime) {
                    return;
                }
                // Already lowering: keep stepping down each time the backlog persists, but only
                // while the minute rate stays below the encoder rate.
                if (decreasingEncoderBitrate && encodedVideoTimeLength > 2_000_000) {
                    startCheckEncoderBitrateTime = encodedTime;
                    Logger.d("MainWorker: encodedVideoTimeLength " + encodedVideoTimeLength);
                    if (currentMinuteBitrateInKiloBites * 1000 < currentEncoderBitrate) {
                        newEncoderBitrate = currentMinuteBitrateInKiloBites * 800;
                        changeVideoEncoderBitrate(newEncoderBitrate);
                    }
                } else if (encodedVideoTimeLength > 2_000_000 && currentMinuteBitrateInKiloBites * 1000 < currentEncoderBitrate) {
                    // First detection of a backlog switches the controller into decreasing mode
                    // and cuts the rate at once.
                    decreasingEncoderBitrate = true;
                    Logger.d("MainWorker: encodedVideoTimeLength " + encodedVideoTimeLength);
                    increasingEncoderBitrate = false;
                    startCheckEncoderBitrateTime = encodedTime;
                    newEncoderBitrate = currentMinuteBitrateInKiloBites * 800;
                    changeVideoEncoderBitrate(newEncoderBitrate);
                } else {
                    // No backlog, so decreasing mode ends; an increase then needs 15 seconds since
                    // the last change and headroom below maxEncoderBitrate.
                    if (decreasingEncoderBitrate) {
                        decreasingEncoderBitrate = false;
                    }
                    if (startCheckEncoderBitrateTime + 15_000 >= encodedTime || currentEncoderBitrate >= maxEncoderBitrate) {
                        return;
                    }
                    if (currentEncoderBitrate < maxEncoderBitrate) {
                        // Both measured rates are in kilobits per second, so multiplying by 1050
                        // gives 105% in bits per second.
                        newEncoderBitrate = Math.max(currentBitrateInKiloBites * 1050, currentMinuteBitrateInKiloBites * 1050);
                        increasingEncoderBitrate = true;
                        startCheckEncoderBitrateTime = encodedTime;
                        changeVideoEncoderBitrate(newEncoderBitrate);
                    } else {
                        if (increasingEncoderBitrate) {
                            increasingEncoderBitrate = false;
                        }
                    }
                }
            }
        };
    }

    /**
     * Applies a new video bitrate by restarting the encoder on the camera handler thread. Nothing
     * happens when the publisher is in state 5, when the clamped value equals the current one, or
     * while the encoder is already stopped, so overlapping restarts do not occur. Before the
     * restart it blocks encoding in onPreviewFrame, sets publisher state 8 and detaches the
     * preview callback, and a log line records -100 for a cut or 100 for a raise.
     */
    private void changeVideoEncoderBitrate(int newBitrate) {
        if (mPublisher.getState() == 5) {
            return;
        }
        // Clamp into the range from getMinVideoBitrate to maxEncoderBitrate; for example 2,500,000
        // with a 2,000,000 maximum becomes 2,000,000.
        if (newBitrate > maxEncoderBitrate) {
            newBitrate = maxEncoderBitrate;
        } else if (newBitrate < mStreamParameters.getMinVideoBitrate()) {
            newBitrate = mStreamParameters.getMinVideoBitrate();
        }
        if (currentEncoderBitrate != newBitrate && !videoEncoderIsStopped.get()) {
            videoEncoderIsStopped.set(true);
            mPublisher.setState(8);
            mCameraManager.setPreviewCallback(null);
            if (newBitrate < currentEncoderBitrate) {
                log(-100);
            } else {
                log(100);
            }
            currentEncoderBitrate = newBitrate;
            Logger.d("MainWorker: changeVideoEncoderBitrate to " + currentEncoderBitrate);
            // The shared format carries the new rate into the restarted encoder and into the
            // figure setVideoEncoder reports.
            mMediaCodecFormat.videoBitRate = currentEncoderBitrate;
            mCameraManager.getCameraHandlerThread().restartEncoder(this, mMediaCodecFormat, mVideoEncoder, this);
        }
    }

    /**
     * Receives the result of an encoder start or restart. A nonzero status sets publisher state 4
     * and force-stops the publisher with 2000; zero installs the encoder, re-enables frame
     * encoding, sets state 1 and reports the total rate, for example video 900,000 / 0.9 plus
     * audio 64,000 = 1,064,000.
     */
    void setVideoEncoder(BaseMediaCodec videoEncoder, int status) {
        if (status != 0) {
            mPublisher.setState(4);
            mPublisher.forceStop(2000);
        } else {
            mVideoEncoder = videoEncoder;
            videoEncoderIsStopped.set(false);
            mPublisher.setState(1);
            mOnBitrateChangedListener.onBitrateChanged((int) (mMediaCodecFormat.videoBitRate / 0.9) + mMediaCodecFormat.audioBitRate);
        }
    }

    /**
     * Span between the newest frame and the head of the queue; with four or fewer queued frames it
     * returns 0, so a short queue never counts as a backlog. Example: head pts 1,000,000 and
     * newest 3,500,000 with six queued give 2,500,000.
     */
    private long getEncodedVideoTimeLength(EncodedData lastElement) {
        if (mEncodedVideoQueue.size() > 4) {
            return lastElement.pts - mEncodedVideoQueue.peek().pts;
        } else {
            return 0;
        }
    }

    /**
     * Returns 0 on success, 6 if already streaming, 1 without a camera size, 7 when no video
     * encoder is obtained, or the error from openStreamingLink or startAudioWorker. A
     * clearVariables of 5, as switchCamera passes, bypasses the already-streaming check and keeps
     * counters, queues, link, audio thread and muxer, so only the video encoder is restarted.
     */
    int startStream(StreamParameters streamParameters, int clearVariables) {
        if (clearVariables != 5) {
            Logger.d("MainWorker: startStream");
        }
        Logger.e(isStreaming + " ## " + clearVariables);
        if (isStreaming && clearVariables != 5) {
            Logger.e("MainWorker: startStream failed(already streaming)");
            return 6;
        }
        isStreaming = true;
        // Resets the spacing clock, so no bitrate change happens in the first 4 seconds and no
        // raise in the first 15.
        startCheckEncoderBitrateTime = System.currentTimeMillis();
        if (clearVariables != 5) {
            averageBitrateInKiloBites = 0;
            currentBitrateInKiloBites = 0;
            currentMinuteBitrateInKiloBites = 0;
            currentEncoderBitrate = 0;
            newEncoderBitrate = 0;
            maxEncoderBitrate = 0;
            encodedTime = 0;
            encodedVideoTimeLength = 0;
            startTime = 0;

            decreasingEncoderBitrate = false;
            increasingEncoderBitrate = false;

            mEncodedVideoQueue = new LinkedBlockingQueue<>();
            mEncodedAudioQueue = new LinkedBlockingQueue<>();

            setUpVideoEncoderCallback();
            // The encoder starts at the requested video bitrate; under 5 this block is skipped and
            // the adapted currentEncoderBitrate carries over.
            maxEncoderBitrate = streamParameters.getMaxVideoBitrate();
            currentEncoderBitrate = streamParameters.getVideoBitrate();
            mStreamParameters = streamParameters;
            // The logging timer writes a line every 200 ms after a 200 ms delay, and exists only
            // if logging is enabled when the stream starts.
            if (mPublisher.isLoggingEnabled()) {
                mLoggingTimer = new Timer();
                mLoggingTimer.schedule(new LoggingTimerTask(), 200, 200);
            }
        }
        Camera.Size size = streamParameters.getCameraSize();
        if (size == null) {
            Logger.e("MainWorker: startStream size == null");
            return 1;
        }
        Logger.d("MainWorker: camera size " + size.width + "x" + size.height);
        Logger.d("MainWorker: frame size " + streamParameters.getFrameSize().width + "x" + streamParameters.getFrameSize().height);
        // The format is rebuilt on every start from the current encoder bitrate, passing frame
        // height before width and camera height before width.
        mMediaCodecFormat = new MediaCodecFormat(
                streamParameters.getFrameSize().height,
                streamParameters.getFrameSize().width,
                currentEncoderBitrate,
                mCameraManager.getPreviewFrameRate(),
                1,
                streamParameters.getAudioBitrate(),
                mCameraManager.getCodecColorFormat(),
                streamParameters.isResize(),
                size.height,
                size.width
        );

        // Locked on the handler thread object, as the stop calls are, so starting and stopping the
        // video encoder do not interleave.
        synchronized (mCameraManager.getCameraHandlerThread()) {
            mVideoEncoder = mCameraManager.getCameraHandlerThread().startVideoEncoder(clearVariables, this, mMediaCodecFormat, mVideoEncoder);
        }
        if (mVideoEncoder == null) {
            Logger.e("MainWorker: startStream mVideoEncoder == null");
            return 7;
        }
        // Frames may be encoded from here on, once mAudioStartTime is also non-zero.
        videoEncoderIsStopped.set(false);
        int result = openStreamingLink(clearVariables, streamParameters.getUrl());
        if (result != 0) {
            Logger.e("MainWorker: startStream openStreamingLink failed with error " + result);
            return result;
        } else {
            // Reported even when mode 5 kept the existing link.
            mOnConnectionStateListener.onConnect();
        }
        result = startAudioWorker(clearVariables);
        if (result != 0) {
            Logger.e("MainWorker: startStream startAudioWorker failed with error " + result);
            return result;
        }
        startMuxer(clearVariables);
        mOnBitrateChangedListener.onBitrateChanged((int) (mMediaCodecFormat.videoBitRate / 0.9) + mMediaCodecFormat.audioBitRate);
        return 0;
    }

    /**
     * Stops the video encoder, audio worker, muxer and link in that order, carrying on past
     * failures and returning 7 if any step failed. It needs both a running stream and an open
     * link, otherwise it returns 6. Under 5, isStreaming stays true and only the video encoder
     * stops, since the other three steps return 0 at once.
     */
    int stopStream(int clearVariables) {
        // Set first so onPreviewFrame stops feeding the encoder before it is torn down.
        videoEncoderIsStopped.set(true);
        if (clearVariables != 5) {
            Logger.d("MainWorker: stopStream");
        }
        if (!isStreaming) {
            Logger.d("MainWorker: stopStream failed(not streaming)");
            return 6;
        }
        if (!isStreamingLinkOpen) {
            Logger.d("MainWorker: stopStream failed(streaming link not opened)");
            return 6;
        }
        if (clearVariables != 5) {
            // Clearing the flag lets the audio and muxer loops exit, which the join in
            // stopAudioWorker depends on.
            isStreaming = false;
            if (mLoggingTimer != null) {
                mLoggingTimer.cancel();
                mLoggingTimer = null;
            }
        }
        boolean failed = false;
        int result;
        synchronized(mCameraManager.getCameraHandlerThread()){
            result = mCameraManager.getCameraHandlerThread().stopVideoEncoder(clearVariables, mVideoEncoder);
        }
        if (result != 0) {
            failed = true;
            Logger.e("MainWorker: stopStream stopVideoEncoder failed with error " + result);
        } else {
            mVideoEncoder = null;
        }
        result = stopAudioWorker(clearVariables);
        if (result != 0) {
            failed = true;
            Logger.e("MainWorker: stopStream stopAudioWorker failed with error " + result);
        }
        result = stopMuxer(clearVariables);
        if (result != 0) {
            failed = true;
            Logger.e("MainWorker: stopStream stopMuxer failed with error " + result);
        }
        result = closeStreamingLink(clearVariables);
        if (result != 0) {
            failed = true;
            Logger.e("MainWorker: stopStream closeStreamingLink failed with error " + result);
        }
        if (failed) {
            return 7;
        }
        return 0;
    }

    /**
     * Tears everything down whatever the current mode, passing 7 to each step so none is skipped,
     * and closes the link only if it is open; unlike stopStream it does not require a running
     * stream.
     */
    int forceStop() {
        videoEncoderIsStopped.set(true);
        Logger.d("MainWorker: forceStop");
        isStreaming = false;
        int result;
        boolean failed = false;
        synchronized (mCameraManager.getCameraHandlerThread()) {
            result = mCameraManager.getCameraHandlerThread().stopVideoEncoder(7, mVideoEncoder);
            if (result != 0) {
                failed = true;
                Logger.e("MainWorker: forceStop forceStopVideoEncoder failed with error " + result);
            } else {
                mVideoEncoder = null;
            }
        }
        result = stopAudioWorker(7);
        if (result != 0) {
            failed = true;
            Logger.e("MainWorker: forceStop stopAudioWorker failed with error " + result);
        }
        result = stopMuxer(7);
        if (result != 0) {
            failed = true;
            Logger.e("MainWorker: forceStop stopMuxer failed with error " + result);
        }
        if (isStreamingLinkOpen) {
            result = closeStreamingLink(7);
            if (result != 0) {
                failed = true;
                Logger.e("MainWorker: forceStop closeStreamingLink failed with error " + result);
            }
        }
        if (failed) {
            Logger.e("MainWorker: forceStop failed");
            return 7;
        }
        return 0;
    }

    /**
     * When streaming, stops only the video encoder under mode 5, switches the camera, then
     * restarts the encoder under mode 5, so link, audio and muxer keep running across the switch;
     * otherwise it only switches the camera.
     */
    int switchCamera(StreamParameters streamParameters, CameraPreview cameraPreview, int camId) {
        if (isStreaming) {
            int result = stopStream(5);
            if (result != 0) {
                Logger.e("MainWorker: switchCamera failed stopStream with error " + result);
                return result;
            }
        }
        Logger.e("camId " + camId);
        int result = mCameraManager.switchCamera(cameraPreview, camId);
        if (result != 0) {
            Logger.e("MainWorker: switchCamera failed switchCamera with error " + result);
            return result;
        } else {
            if (isStreaming) {
                result = startStream(streamParameters, 5);
                if (result != 0) {
                    Logger.e("MainWorker: switchCamera failed startStream with error " + result);
                    return result;
                }
            }
        }
        return 0;
    }


    /**
     * Under 5 the existing link is kept and 0 returned. Otherwise native open receives the url,
     * 4000 and the frame size; checkNativeStatus maps its status, and a thrown exception yields 2.
     */
    private int openStreamingLink(int clearVariables, String url) {
        if (clearVariables != 5) {
            if (isStreamingLinkOpen) {
                Logger.e("MainWorker: Streaming link already opened");
                return 6;
            } else {
                Logger.d("MainWorker: Opening link " + url);
                int result;
                try {
                    Logger.d("MainWorker:  mMediaCodecFormat.frameWidth " + mMediaCodecFormat.frameWidth);
                    Logger.d("MainWorker:  mMediaCodecFormat.frameHeight " + mMediaCodecFormat.frameHeight);
                    result = MainWorker.checkNativeStatus(NativeMethods.open(
                            url,
                            4000,
                            mMediaCodecFormat.frameWidth,
                            mMediaCodecFormat.frameHeight
                    ), "NativeMethods.open()");
                } catch (Exception e) {
                    Logger.e(e.getMessage(), e);
                    return 2;
                }
                if (result == 0) {
                    isStreamingLinkOpen = true;
                } else {
                    isStreamingLinkOpen = false;
                }
                return result;
            }
        }
        return 0;
    }

    /**
     * onDisconnect fires in the finally block, so listeners hear of it even if close throws; in
     * that case 2 is returned and isStreamingLinkOpen stays set.
     */
    private int closeStreamingLink(int clearVariables) {
        if (clearVariables != 5) {
            try {
                Logger.d("MainWorker: NativeMethods.close()");
                NativeMethods.close();
            } catch (Exception e) {
                Logger.e(e.getMessage(), e);
                return 2;
            } finally {
                mOnConnectionStateListener.onDisconnect();
            }
            isStreamingLinkOpen = false;
        }
        return 0;
    }

    /**
     * Sets up the encoder and recorder on the caller's thread before the capture thread starts, so
     * setup errors reach startStream as return values.
     */
    private int startAudioWorker(int clearVariables) {
        if (clearVariables != 5) {
            Logger.d("MainWorker: AudioWorker init");
            mAudioWorker = new AudioWorker();
            int result = mAudioWorker.init();
            if (result != 0) {
                Logger.e("MainWorker: AudioWorker init failed with error " + result);
                return result;
            }
            mAudioThread = new Thread(mAudioWorker);
            Logger.d("MainWorker: AudioWorker start");
            mAudioThread.start();
        }
        return 0;
    }

    /**
     * Waits up to 4 seconds for the capture loop, which ends only once isStreaming is false, then
     * releases the audio encoder. The encoder is released even after an interrupted join, keeping
     * error 2, and a thread still alive afterwards yields 7.
     */
    private int stopAudioWorker(int clearVariables) {
        if (clearVariables != 5) {
            Logger.d("MainWorker: stopAudioWorker");
            int result = 0;
            if (mAudioThread == null) {
                return 0;
            }
            try {
                mAudioThread.join(4000);
            } catch (InterruptedException e) {
                Logger.e(e.getMessage(), e);
                result = 2;
            }
            if (result == 0) {
                result = mAudioWorker.release();
            } else {
                mAudioWorker.release();
            }
            if (mAudioThread.isAlive()) {
                Logger.e("MainWorker: AudioWorker still alive");
                result = 7;
            }
            mAudioThread = null;
            mAudioWorker = null;
            return result;
        }
        return 0;
    }

    private int startMuxer(int clearVariables) {
        if (clearVariables != 5) {
            mMuxerThread = new Thread(new Muxer());
            Logger.d("MainWorker: Muxer start");
            mMuxerThread.start();
        }
        return 0;
    }

    /**
     * Synchronized on the MainWorker. Passes the current encoder and audio bitrates to the
     * publisher, interrupts the muxer so a blocking take or wait ends, waits up to 4 seconds, then
     * empties both queues so a later start begins with nothing queued.
     */
    private synchronized int stopMuxer(int clearVariables) {
        if (clearVariables != 5) {
            Logger.d("MainWorker: stopMuxer");
            int result = 0;
            if (mMediaCodecFormat != null) {
                mPublisher.setStartOverAllBitrate(currentEncoderBitrate, mMediaCodecFormat.audioBitRate);
            }
            if (mMuxerThread != null && mMuxerThread.isAlive()) {
                mMuxerThread.interrupt();
                try {
                    mMuxerThread.join(4000);
                } catch (InterruptedException e) {
                    Logger.e(e.getMessage(), e);
                    result = 2;
                }
                if (mMuxerThread.isAlive()) {
                    Logger.e("MainWorker: Muxer still alive");
                    result = 7;
                }
                mMuxerThread = null;
            }
            if (mEncodedVideoQueue != null) {
                mEncodedVideoQueue.clear();
            }
            if (mEncodedAudioQueue != null) {
                mEncodedAudioQueue.clear();
            }
            return result;
        }
        return 0;
    }

    /**
     * Maps any nonzero codec status to 7 and zero to 0, logging either way.
     */
    static int checkStatus(int status, String message) {
        if (status != 0) {
            Logger.e("MainWorker: " + message + " failed");
            return 7;
        }
        Logger.v("MainWorker: " + message + " ok");
        return 0;
    }

    /**
     * Native calls signal success with 6: a status of 6 maps to 0, 1 maps to 4, and every other
     * value maps to 7.
     */
    static int checkNativeStatus(int status, String message) {
        if (status == 1) {
            Logger.e("MainWorker: " + message + " connection failed");
            return 4;
        } else if (status != 6) {
            Logger.e("MainWorker: " + message + " failed " + status);
            return 7;
        }
        Logger.v("MainWorker: " + message + " ok");
        return 0;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (mAudioStartTime != 0) {
            mVideoTimeStamp = (System.currentTimeMillis() * 1000) - mAudioStartTime;
            RawData rawData = new RawData(data, mVideoTimeStamp);
            if(!videoEncoderIsStopped.get()){
                mVideoEncoder.encode(rawData, mVideoEncoderCallback);
            }
        }
    }

    /**
     * Writes a periodic log line with event 0.
     */
    private class LoggingTimerTask extends TimerTask {
        @Override
        public void run() {
            log(0);
        }
    }

    /**
     * Handles microphone capture: init builds the audio encoder and the AudioRecord, run reads,
     * amplifies and encodes PCM until isStreaming is false, and release shuts the encoder down.
     */
    private class AudioWorker implements Runnable {

        private AudioRecord audioRecord;
        private int bufferSize;
        private byte[] data;
        private int readAudioData;
        private RawData rawData;

        /**
         * Returns 0 or 7; failures after the encoder has started call release so the encoder is
         * shut down. Effects attach to the recorder's session and are enabled according to
         * aecEnabled.
         */
        int init() {
            try {
                mAudioEncoder = CreateMediaCodecFactory.createMediaCodec(CreateMediaCodecFactory.MediaCodecType.AUDIO_CODEC, mMediaCodecFormat, Build.VERSION.SDK_INT);
            } catch (IOException e) {
                Logger.e(e.getMessage(), e);
                return 7;
            }
            int result = MainWorker.checkStatus(mAudioEncoder.configure(), "mAudioEncoder.configure()");
            if (result != 0) {
                return result;
            }
            result = MainWorker.checkStatus(mAudioEncoder.start(), "mAudioEncoder.start()");
            if (result != 0) {
                return result;
            }
            // Minimum buffer size for mono 16-bit PCM at the format's sample rate; the platform
            // reports ERROR or ERROR_BAD_VALUE for unsupported settings.
            bufferSize = AudioRecord.getMinBufferSize(mMediaCodecFormat.sampleRate,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);

            if ((bufferSize == AudioRecord.ERROR) ||
                    (bufferSize == AudioRecord.ERROR_BAD_VALUE)) {
                release();
                return 7;
            }
            data = new byte[bufferSize];
            try {
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION,
                        mMediaCodecFormat.sampleRate,
                        AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT,
                        bufferSize);
            } catch(Exception e) {
                release();
                return 7;
            }
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                audioRecord.release();
                release();
                return 7;
            }

            if (AcousticEchoCanceler.isAvailable()) {
                acousticEchoCanceler = AcousticEchoCanceler.create(audioRecord.getAudioSessionId());
                acousticEchoCanceler.setEnabled(aecEnabled);
            }
            if (NoiseSuppressor.isAvailable()) {
                noiseSuppressor = NoiseSuppressor.create(audioRecord.getAudioSessionId());
                noiseSuppressor.setEnabled(aecEnabled);
            }
            // Encoded audio goes straight into the queue the Muxer drains.
            mAudioEncoderCallback = new OnDataEncodedListener() {
                @Override
                public void onDataEncoded(EncodedData encodedData) {
                    mEncodedAudioQueue.offer(encodedData);
                }
            };

            return 0;
        }

        /**
         * Flushes, stops and releases the encoder, OR-ing the three statuses so any failure yields
         * 7; the field is nulled either way, so a second call returns 0.
         */
        int release() {
            if (mAudioEncoder == null) {
                Logger.e("MainWorker: AudioWorker release mAudioEncoder == null");
                return 0;
            }
            int result = 0;
            result |= MainWorker.checkStatus(mAudioEncoder.flush(), "mAudioEncoder.flush()");
            result |= MainWorker.checkStatus(mAudioEncoder.stop(), "mAudioEncoder.stop()");
            result |= MainWorker.checkStatus(mAudioEncoder.release(), "mAudioEncoder.release()");
            mAudioEncoder = null;
            if (result != 0) {
                Logger.e("MainWorker: AudioWorker release failed");
                return 7;
            }
            return 0;
        }

        /**
         * Starts recording and sets the shared timestamp base, then reads blocks of up to
         * bufferSize bytes until isStreaming drops; afterwards it clears mAudioStartTime and
         * releases the recorder and effects.
         */
        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

            audioRecord.startRecording();
            mAudioStartTime = System.currentTimeMillis() * 1000;

            byte[] recBuffer = new byte[bufferSize];
            int recBufferBytePtr = 0;
            int minRecBufBytes = AudioRecord.getMinBufferSize(mMediaCodecFormat.sampleRate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            int recBufferByteSize = minRecBufBytes * 2;
            int frameByteSize = minRecBufBytes / 2;

            int multiplier;

            // Gain factor: 10 for one manufacturer string, 6 for every other.
            if (Build.MANUFACTURER.toLowerCase().equals("samsung")) {
                multiplier = 10;
            } else {
                multiplier = 6;
            }

            while (isStreaming) {
                readAudioData = audioRecord.read(recBuffer, 0, bufferSize);
                // Amplify the 16-bit little-endian PCM samples, clamping to the valid range
                for (int i = 0; i + 1 < readAudioData; i += 2) {
                    // The low byte is read unsigned and the high byte sign-extended, so 0x18 and
                    // 0xFC give -1000. With a gain of 6, a sample of 1000 becomes 6000 and is
                    // written back as 0x70, 0x17; 6000 times 6 is 36,000, which is clamped to
                    // 32767 as 0xFF, 0x7F.
                    float sample = (float) ((recBuffer[recBufferBytePtr + i] & 0xFF) | (recBuffer[recBufferBytePtr + i + 1] << 8));
                    sample *= multiplier;

                    if (sample >= 32767.0f) {
                        recBuffer[recBufferBytePtr + i] = (byte) 0xFF;
                        recBuffer[recBufferBytePtr + i + 1] = 0x7F;

                    } else if (sample <= -32768.0f) {
                        recBuffer[recBufferBytePtr + i] = 0x00;
                        recBuffer[recBufferBytePtr + i + 1] = (byte) 0x80;

                    } else {
                        int s = (int) (0.5f + sample);
                        recBuffer[recBufferBytePtr + i] = (byte) (s & 0xFF);
                        recBuffer[recBufferBytePtr + i + 1] = (byte) (s >> 8 & 0xFF);
                    }
                }

                // A negative read is an AudioRecord error code; the loop above does not run for it
                // and nothing is encoded. The timestamp is microseconds since recording started.
                if (readAudioData > 0) {
                    rawData = new RawData(recBuffer, readAudioData, (System.currentTimeMillis() * 1000) - mAudioStartTime);
                    mAudioEncoder.encode(rawData, mAudioEncoderCallback);
                }
            }
            // Resetting the base makes onPreviewFrame drop frames from now on.
            mAudioStartTime = 0;
            if (null != audioRecord) {
                audioRecord.stop();
                audioRecord.release();
            }
            if (acousticEchoCanceler != null) {
                acousticEchoCanceler.release();
                acousticEchoCanceler = null;
            }
            if (noiseSuppressor != null) {
                noiseSuppressor.release();
                noiseSuppressor = null;
            }
        }
    }

    /**
     * If effects exist, they are switched off now. The preference used by the next
     * AudioWorker.init changes in either case. The noise suppressor is touched only when an echo canceller
     * exists.
     */
    public void disableEchoCancellation() {
        aecEnabled = false;
        if (acousticEchoCanceler != null) {
            acousticEchoCanceler.setEnabled(false);
            if (noiseSuppressor != null) {
                noiseSuppressor.setEnabled(false);
            }
        }
    }

    /**
     * Returns false and changes nothing when the platform has no echo canceller. Otherwise it
     * stores the preference for the next init and, if a canceller is live, enables it, along with
     * the noise suppressor when the platform supports one.
     */
    public boolean enableEchoCancellation() {
        boolean result = true;
        if (!AcousticEchoCanceler.isAvailable()) {
            result = false;
        } else {
            aecEnabled = true;
            if (acousticEchoCanceler != null) {
                getAcousticEchoCanceler().setEnabled(true);
                if (NoiseSuppressor.isAvailable()) {
                    getNoiseSuppressor().setEnabled(true);
                }
            }
        }
        return result;
    }

    /**
     * Runs on its own thread. It first sends one audio and one video packet as types 1 and 0, then
     * repeatedly compares the heads of both queues and sends the one with the lower timestamp, as
     * type 3 for audio or 2 for video. A timer reports the bitrate every 2 seconds.
     */
    private class Muxer implements Runnable {

        private int res;

        private long lastAudioPts;
        private long lastVideoPts;
        private long lastAudioSent;
        private long lastVideoSent;

        private long currentTime;
        private long currentTimePocketSent;
        private long oneSecTime;
        private long oneMinuteTime;
        private int countPocketsToRemove;

        private Timer bitrateTimer;
        /**
         * Send records for the sliding one-second and one-minute windows kept by videoPocketSent.
         */
        private LinkedList<SentData> pocketsSentInOneSecond = new LinkedList<>();
        private LinkedList<SentData> pocketsSentInOneMinute = new LinkedList<>();

        /**
         * Scratch array that collects stale records so they are removed after iterating; removing
         * inside the for-each loop would throw ConcurrentModificationException.
         */
        private SentData pocketsToRemove[] = new SentData[60_000];

        private byte videoPeekCount;
        private byte audioPeekCount;

        /**
         * Sum of the per-packet one-second rates and their count since the last
         * UpdateBitrateTimeTask run, guarded by the Muxer's monitor.
         */
        private int sumBitrate;
        private int videoPocketsSentInOneSec;

        private boolean extraDataSent;
        private EncodedData audioData;
        private EncodedData videoData;

        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
            bitrateTimer = new Timer();
            bitrateTimer.schedule(new UpdateBitrateTimeTask(), 2000, 2000);
            while (isStreaming) {
                // The first pair is fetched with a blocking take, so sending starts only once both
                // encoders have produced output.
                if (!extraDataSent) {
                    currentTime = System.currentTimeMillis();
                    Logger.d("MainWorker: Muxer sending extra data");
                    try {
                        Logger.d("MainWorker: Muxer mEncodedAudioQueue.take()");
                        audioData = mEncodedAudioQueue.take();
                        audioData.pocketType = 1;
                        lastAudioPts = audioData.pts;
                        Logger.d("MainWorker: Muxer mEncodedVideoQueue.take()");
                        videoData = mEncodedVideoQueue.take();
                        Logger.d("MainWorker: Muxer taken");
                        videoData.pocketType = 0;
                        lastVideoPts = videoData.pts;
                    } catch (InterruptedException ignored) {
                        Logger.d("MainWorker: Muxer interrupted");
                        bitrateTimer.cancel();
                        return;
                    }
                    nativeSendData(audioData);
                    nativeSendData(videoData);
                    audioData = null;
                    videoData = null;
                    extraDataSent = true;
                    lastAudioSent = currentTime;
                    lastVideoSent = currentTime;
                    continue;
                }

                // Peeking leaves the packets queued; only the packet handled below is removed, and
                // the other is compared again on the next round.
                try {
                    peekAudio();
                    peekVideo();
                } catch (InterruptedException ignored) {
                    Logger.d("MainWorker: Muxer interrupted");
                    bitrateTimer.cancel();
                    return;
                }

                // Ties go to audio. A packet whose timestamp is not above the last one sent on its
                // track is removed without being sent, so each track stays strictly increasing;
                // for example, a video pts of 500 after 500 is discarded.
                if (audioData.pts <= videoData.pts) {
                    if (lastAudioPts < audioData.pts) {
                        audioData.pocketType = 3;
                        lastAudioPts = audioData.pts;
                        nativeSendData(audioData);
                    }
                    mEncodedAudioQueue.remove(audioData);
                    audioData = null;
                    lastAudioSent = currentTime;
                } else {
                    if (lastVideoPts < videoData.pts) {
                        videoData.pocketType = 2;
                        lastVideoPts = videoData.pts;
                        nativeSendData(videoData);
                    }
                    mEncodedVideoQueue.remove(videoData);
                    videoData = null;
                    lastVideoSent = currentTime;
                }
            }
            bitrateTimer.cancel();
        }

        /**
         * Polls every 10 ms while the audio queue is empty and logs after 100 empty polls, about
         * one second, before counting again; wait releases the Muxer monitor, and an interrupt
         * from stopMuxer ends it with InterruptedException.
         */
        private synchronized void peekAudio() throws InterruptedException {
            audioPeekCount = 0;
            while ((audioData = mEncodedAudioQueue.peek()) == null) {
                wait(10);
                if (++audioPeekCount == 100) {
                    audioPeekCount = 0;
                    Logger.e("MainWorker: Muxer no audioData for 1 second");
                }
            }
        }

        /**
         * Same polling as peekAudio, applied to the video queue.
         */
        private synchronized void peekVideo() throws InterruptedException {
            videoPeekCount = 0;
            while ((videoData = mEncodedVideoQueue.peek()) == null) {
                wait(10);
                if (++videoPeekCount == 100) {
                    videoPeekCount = 0;
                    Logger.e("MainWorker: Muxer no videoData for 1 second");
                }
            }
        }

        /**
         * Any native status other than 6 while streaming ends the stream: isStreaming is cleared,
         * which stops the audio and muxer loops, and the publisher is set to states 2 and 4,
         * force-stopped with 2000, then set to state 10. Only type 2 video packets feed the
         * bitrate windows.
         */
        private void nativeSendData(EncodedData data) {
            res = NativeMethods.send(
                    data.data,
                    data.data.length,
                    data.pts,
                    data.encoderFlag,
                    data.pocketType
            );
            if ( res != 6 && isStreaming) {
                Logger.e("Connection failed with code " + res);
                isStreaming = false;
                mPublisher.setState(2);
                mPublisher.setState(4);
                mPublisher.forceStop(2000);
                mPublisher.setState(10);
            }
            if (data.pocketType == 2) {
                videoPocketSent(data);
            }
        }

        /**
         * Adds this packet's size in bits to both windows, drops records older than 1 second and
         * 60 seconds, and derives both rates. Example: 30 packets of 5,000 bytes in the last
         * second total 1,200,000 bits, giving 1200 + 64 = 1264 kbit/s; the same bits plus 64,000
         * over a 1,000 ms minute span also give 1264.
         */
        private void videoPocketSent(EncodedData encodedData) {
            currentTimePocketSent = System.currentTimeMillis();
            oneSecTime = currentTimePocketSent - 1000;
            oneMinuteTime = currentTimePocketSent - 60_000;
            countPocketsToRemove = -1;

            int currentBitrate = 0;
            int currentMinuteBitrate = 0;

            pocketsSentInOneSecond.add(new SentData(encodedData.data.length << 3, currentTimePocketSent));
            for (SentData sentData : pocketsSentInOneSecond) {
                if (sentData.sentTime < oneSecTime) {
                    if(++countPocketsToRemove < pocketsToRemove.length){
                        pocketsToRemove[countPocketsToRemove] = sentData;
                    }
                } else {
                    currentBitrate += sentData.dataSizeInBits;
                }
            }
            for (int i = 0; i <= countPocketsToRemove; i++) {
                pocketsSentInOneSecond.remove(pocketsToRemove[i]);
            }

            countPocketsToRemove = -1;
            pocketsSentInOneMinute.add(new SentData(encodedData.data.length << 3, currentTimePocketSent));
            for (SentData sentData : pocketsSentInOneMinute) {
                if (sentData.sentTime < oneMinuteTime) {
                    if(++countPocketsToRemove < pocketsToRemove.length){
                        pocketsToRemove[countPocketsToRemove] = sentData;
                    }
                } else {
                    currentMinuteBitrate += sentData.dataSizeInBits;
                }
            }
            for (int i = 0; i <= countPocketsToRemove; i++) {
                pocketsSentInOneMinute.remove(pocketsToRemove[i]);
            }
            // The one-second window sum in bits divided by 1000 gives kilobits per second, with 64
            // added on top.
            currentBitrate = (currentBitrate / 1000) + 64;

            synchronized (this) {
                videoPocketsSentInOneSec++;
                sumBitrate += currentBitrate;
            }
            // With a single record the span is 0, so the long division throws ArithmeticException
            // and the one-second figure is used instead.
            currentMinuteBitrate += 64000;
            currentBitrateInKiloBites = currentBitrate;
            try {
                currentMinuteBitrateInKiloBites = (int) (currentMinuteBitrate / (pocketsSentInOneMinute.getLast().sentTime - pocketsSentInOneMinute.getFirst().sentTime));
            } catch (ArithmeticException e) {
                currentMinuteBitrateInKiloBites = currentBitrate;
            }
        }

        /**
         * Every 2 seconds, after a 2-second delay, averages the per-packet one-second rates,
         * reports their sum to the listener while streaming, then resets both counters; nothing
         * happens if no video packet was sent in the interval.
         */
        private class UpdateBitrateTimeTask extends TimerTask {

            @Override
            public void run() {
                synchronized (Muxer.this) {
                    if (videoPocketsSentInOneSec != 0) {
                        averageBitrateInKiloBites = sumBitrate / videoPocketsSentInOneSec;
                        if (isStreaming) {
                            mOnDataSentChangedListener.onDataSentChanged(sumBitrate);
                            Logger.d("MainWorker: averageBitrateInKiloBites " + averageBitrateInKiloBites);
                            Logger.d("MainWorker: currentMinuteBitrateInKiloBites " + currentMinuteBitrateInKiloBites);
                            Logger.d("MainWorker: mEncodedVideoQueue.size() " + mEncodedVideoQueue.size());
                        }
                        sumBitrate = 0;
                        videoPocketsSentInOneSec = 0;
                    }
                }
            }
        }
    }

    /**
     * Total size of the queued video packets in bits (bytes times 8), used in the log line.
     */
    private int getVideoQueueSizeInBites() {
        int bites = 0;
        for (EncodedData encodedData : mEncodedVideoQueue) {
            bites += encodedData.data.length << 3;
        }
        return bites;
    }

    /**
     * When logging is enabled, writes one line with milliseconds since the first call, the encoder
     * bitrate, the one-second and one-minute rates in bits per second, the queued video span, the
     * queue length, the queue size in bits and the event id (0 timer, 100 raise, -100 cut).
     */
    private void log(int eventID) {
        if (mPublisher.isLoggingEnabled()) {
            if (startTime == 0) {
                startTime = System.currentTimeMillis();
            }
            String message = "" + (System.currentTimeMillis() - startTime)
                    + "; " + currentEncoderBitrate
                    + "; " + currentBitrateInKiloBites * 1000
                    + "; " + currentMinuteBitrateInKiloBites * 1000
                    + "; " + encodedVideoTimeLength
                    + "; " + mEncodedVideoQueue.size()
                    + "; " + getVideoQueueSizeInBites()
                    + "; " + eventID
                    + "\n";

            mPublisher.logToFile(message.getBytes());
        }

    }

    /**
     * Null before AudioWorker.init creates it and after the capture loop releases it.
     */
    public NoiseSuppressor getNoiseSuppressor() {
        return noiseSuppressor;
    }

    /**
     * Null before AudioWorker.init creates it and after the capture loop releases it.
     */
    public AcousticEchoCanceler getAcousticEchoCanceler() {
        return acousticEchoCanceler;
    }
}
