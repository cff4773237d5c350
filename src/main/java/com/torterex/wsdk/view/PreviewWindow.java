package com.torterex.wsdk.view;

import android.os.Parcelable;
import android.widget.ViewAnimator;

import com.torterex.media.player.contract.IMetaDataConsumer;
import com.torterex.media.player.contract.IVideoRendererFactory;
import com.torterex.wsdk.domain.camera.CameraFacade;
import com.torterex.wsdk.domain.camera.GoProCamera;
import com.torterex.wsdk.domain.camera.ICameraObserver;
import com.torterex.wsdk.domain.camera.constants.CameraFields;

import java.util.EnumSet;

/**
 * View that shows camera preview status by switching among its children. All behaviour is
 * forwarded to a PreviewWindowDelegateBase, and camera updates arrive through ICameraObserver.
 */
public class PreviewWindow extends ViewAnimator implements ICameraObserver {
    public static final String TAG = PreviewWindow.class.getSimpleName();

    public interface PlaybackErrorListener {
    }

    public interface OnTapListener {
        void execute();
    }

    private PreviewWindowDelegateBase mPreviewWindowDelegate;

    /**
     * Tracking for preview status.
     * Preview related tracking calls will no-op if tracking interface is not provided.
     * Provide a tracking handler via {@link #setPreviewTracker(IPreviewTracker)}
     */
    public interface IPreviewTracker {
        /**
         * Track a preview state change.
         * @param state description of the preview state
         */
        void trackPreview(String state);
    }

    public void setAspectRatioStrategy(int aspectRatioStrategy) {
        mPreviewWindowDelegate.setAspectRatioStrategy(aspectRatioStrategy);
    }

    /**
     * @see PreviewWindow#setCamera(com.torterex.wsdk.domain.camera.GoProCamera, IVideoRendererFactory, IMetaDataConsumer)
     */
    public void setCamera(GoProCamera camera) {
        setCamera(camera, null);
    }

    /**
     * @see PreviewWindow#setCamera(com.torterex.wsdk.domain.camera.GoProCamera, IVideoRendererFactory, IMetaDataConsumer)
     */
    public void setCamera(GoProCamera camera, IVideoRendererFactory rendererFactory) {
        setCamera(camera, rendererFactory, null);
    }

    /**
     * The given {@link com.torterex.wsdk.domain.camera.GoProCamera} will be used for showing
     * camera preview information and given the optional renderer factory, preview streaming.
     * <p>
     * If rendererFactory is null, PreviewWindow uses the default {@link com.torterex.media.renderer.GpStreamingVideoRendererFactory}.
     *
     * @param camera          the camera to preview
     * @param rendererFactory Can be null
     * @param metaDataConsumer Can be null
     */
    public void setCamera(GoProCamera camera, IVideoRendererFactory rendererFactory, IMetaDataConsumer metaDataConsumer) {
        mPreviewWindowDelegate.setCamera(camera, rendererFactory, metaDataConsumer);
    }
    /**
     * Install a listener to receive notifications of a user click on the preview window.
     * Passing a null {@code OnClick} parameter disables the ability for the user to click on the preview window
     *
     * @param onTapListener the callback that will run
     */
    public void setOnTapListener(OnTapListener onTapListener) {
        // A null listener still leaves the touch listeners installed. Taps then reach
        // performClick, which returns false.
        mPreviewWindowDelegate.setOnTapListener(onTapListener);
    }

    /**
     * A null listener is ignored and keeps the previously set callback.
     *
     * @param onPlaybackError Listens to playback errors. Can be null.
     */
    public void setOnPlaybackError(PlaybackErrorListener onPlaybackError) {
        mPreviewWindowDelegate.setOnPlaybackError(onPlaybackError);
    }

    /**
     * @param tracker Handler for analytical tracking events
     */
    public void setPreviewTracker(IPreviewTracker tracker) {
        mPreviewWindowDelegate.setPreviewTracker(tracker);
    }

    protected PreviewWindow() {
        super(null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mPreviewWindowDelegate.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mPreviewWindowDelegate.onDetachedFromWindow();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        return mPreviewWindowDelegate.onSaveInstanceState(superState);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Unwraps the delegate's SavedState first, because View.onRestoreInstanceState rejects any
        // state other than the one it saved.
        Parcelable superState = mPreviewWindowDelegate.getRestoreInstanceSuperState(state);
        super.onRestoreInstanceState(superState);
        mPreviewWindowDelegate.onRestoreInstanceState(state);
    }

    @Override
    public boolean performClick() {
        // Runs the base click handling first: the click listener and the accessibility event. The
        // result comes only from the delegate and is true only when a tap listener is set.
        super.performClick();
        return mPreviewWindowDelegate.performClick();
    }

    /**
     * Manually sets the child through the delegate.
     *
     * @param which child index to set
     */
    @Override
    public void setDisplayedChild(int which) {
        // Does not call super. The displayed child changes only through the delegate's queued,
        // rate-limited path.
        mPreviewWindowDelegate.setDisplayedChild(which);
    }

    @Override
    public void onDataChanged(GoProCamera camera, CameraFacade facade,
                              EnumSet<CameraFields> changedFields) {
        // Only the changed fields are forwarded. The camera and facade arguments are unused,
        // because the delegate uses the camera given to setCamera.
        mPreviewWindowDelegate.onDataChanged(changedFields);
    }
}
