/*
 * Stops a camera preview stream in two phases. stop() releases the surface holder on the caller's
 * thread, then queues StopCommand on one background thread shared by every StreamPlayer, so stops
 * from all instances run one at a time in order. That background step turns off camera preview,
 * hands streamer teardown and SurfaceTexture release to the main thread, and blocks until they
 * finish. mStreamer and mStreamConfiguration are reset to empty defaults there, so the next setup
 * starts blank.
 */
package com.torterex.wsdk.service.streaming;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.torterex.media.player.IBufferListener;
import com.torterex.media.player.contract.IMetaDataConsumer;
import com.torterex.media.player.contract.IStreamer;
import com.torterex.media.player.contract.IVideoRendererFactory;
import com.torterex.media.player.contract.IVideoSizeListener;
import com.torterex.media.player.contract.OnPlaybackReadyListener;
import com.torterex.media.view.SurfaceTextureHolder;
import com.torterex.wsdk.domain.camera.CameraCollection;
import com.torterex.wsdk.domain.camera.GoProCamera;
import com.torterex.wsdk.streaming.StreamConfiguration;

import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicReference;

class StreamPlayer {

    /**
     * Static, so one worker thread serves all instances and serializes their stops; the name makes
     * it identifiable in logs.
     */
    private static final ExecutorService mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "gpstreamplayer");
            Log.d(TAG, "newThread,name/id," + thread.getName() + "," + thread.getId());
            return thread;
        }
    });

    private final String mGuid = UUID.randomUUID().toString();
    private final ListenerFacade mListenerFacade = new ListenerFacade();
    private static final String TAG = StreamPlayer.class.getSimpleName();

    private IStreamer mStreamer = IStreamer.EMPTY;

    private final AtomicReference<SurfaceTextureHolder> mSurfaceTextureHolderRef = new AtomicReference<>();
    private final Handler mMainHandler;
    private SurfaceTexture mSurfaceTexture;
    private StreamConfiguration mStreamConfiguration = new StreamConfiguration.Builder().build();
    private IVideoRendererFactory mVideoRendererFactory = IVideoRendererFactory.EMPTY;

    StreamPlayer() {
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    public void stop() {
        Log.d(TAG, "release");
        // getAndSet(null) ensures the holder is released at most once, even if stop() is called
        // repeatedly or from several threads.
        SurfaceTextureHolder surfaceTextureHolder = mSurfaceTextureHolderRef.getAndSet(null);
        if (surfaceTextureHolder != null) {
            Log.d(TAG, "release: surfaceTextureHolder.release");
            surfaceTextureHolder.release();
        }
        // The returned Future is not kept, so an exception from internalStop stays inside it and
        // is not reported here.
        mExecutor.submit(new StopCommand());
    }

    private void internalStop() throws InterruptedException {
        Log.d(TAG, "internalStop");

        // Runs before the teardown resets mStreamConfiguration, so the guid still names the camera
        // that was streaming.
        stopCameraStreamerService(mStreamConfiguration.cameraGuid);
        // Taken into a local and cleared before posting, so the main-thread runnable releases
        // exactly the texture that belonged to this stop.
        final SurfaceTexture surfaceTextureToRelease = mSurfaceTexture;
        mSurfaceTexture = null;
        // need to complete stop/teardown of current player to use new SurfaceTexture or it won't switch surfaces
        // in short account, must synchronize/ensure this, that's why the latch.
        final CountDownLatch teardownLatch = new CountDownLatch(1);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mStreamer.teardown();
                    mStreamer = IStreamer.EMPTY;
                    if (surfaceTextureToRelease != null) {
                        surfaceTextureToRelease.release();
                    }
                } finally {
                    // In finally so the reset and countDown happen even if teardown throws;
                    // without it the await below would block the shared worker forever and every
                    // later stop would queue behind it.
                    mStreamConfiguration = new StreamConfiguration.Builder().build();
                    teardownLatch.countDown();
                }
            }
        });
        // Blocks only the worker thread, not the caller of stop(); the main thread must stay free
        // to run the posted teardown.
        teardownLatch.await();
        Log.d(TAG, "internalStop end");
    }

    private void stopCameraStreamerService(String guid) {
        Log.d(TAG, "stopCameraStreamerService");
        GoProCamera camera = CameraCollection.getInstance().get(guid);
        if (camera != null) {
            camera.getControlGateway().setPreviewEnabled(camera, false);
        }
    }


    /**
     * One listener object whose callbacks each forward to a replaceable target; targets default to
     * each interface's EMPTY instance, so forwarding needs no null checks.
     */
    static class ListenerFacade implements IBufferListener, IMetaDataConsumer, IVideoSizeListener, OnPlaybackReadyListener {
        IVideoSizeListener mVideoSizeListener = IVideoSizeListener.EMPTY;
        OnPlaybackReadyListener mOnPlaybackReadyListener = OnPlaybackReadyListener.EMPTY;
        IMetaDataConsumer mMetadataConsumer = IMetaDataConsumer.EMPTY;
        IBufferListener mTsBufferListener = IBufferListener.EMPTY;

        @Override
        public void onReady() {
            mOnPlaybackReadyListener.onReady();
        }

        @Override
        public void onConsume(byte[] bytes) {
            mMetadataConsumer.onConsume(bytes);
        }

        @Override
        public void onVideoSizeChanged(int width, int height, float widthRatio, float heightRatio) {
            mVideoSizeListener.onVideoSizeChanged(width, height, widthRatio, heightRatio);
        }

        public void onBuffer(byte[] buffer) {
            mTsBufferListener.onBuffer(buffer);
        }
    }

    /**
     * Wraps internalStop as a Callable so it can be submitted to the executor and may throw
     * InterruptedException from the latch wait.
     */
    private class StopCommand implements Callable<Void> {
        @Override
        public Void call() throws Exception {
            internalStop();
            return null;
        }
    }


}
