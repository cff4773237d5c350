package com.torterex.media.view;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import com.torterex.common.Log;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * mLock guards mSurfaceTexture and mReleased. mAvailableCondition is signalled both when a texture
 * arrives and on release, so a waiter is woken in either case.
 */
public class SurfaceTextureHolder implements TextureView.SurfaceTextureListener {

    public static final String TAG = SurfaceTextureHolder.class.getSimpleName();

    private final Lock mLock = new ReentrantLock();
    private final Condition mAvailableCondition = mLock.newCondition();

    private SurfaceTexture mSurfaceTexture;
    private boolean mReleased;

    /** Called by the owner to release any handles. */
    public void release() {
        Log.d(TAG, "release");
        mLock.lock();
        try {
            mSurfaceTexture = null;
            mReleased = true;
            // signal() wakes only one waiting thread. That thread can then see mReleased instead
            // of waiting forever.
            mAvailableCondition.signal();
        } finally {
            // Unlocking in finally keeps the lock from staying held if anything inside throws.
            mLock.unlock();
            Log.d(TAG,"release: unlocked");
        }
    }

    /**
     * SurfaceTextureListener implementation.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Log.d(TAG,"onSurfaceTextureAvailable: sth/stx/w/h, " + Integer.toHexString(hashCode()) + "," + surface.toString() + "," + width +"," +height);
        mLock.lock();
        try {
            // A later callback replaces any earlier texture. mReleased is not cleared here, so a
            // texture arriving after release is still stored.
            mSurfaceTexture = surface;
            mAvailableCondition.signal();
        } finally {
            mLock.unlock();
            Log.d(TAG,"SurfaceTextureHolder: unlocked");
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // not supported in this context
    }

    /**
     * Important to return false.  This allows ownership to be passed off to the Owner instead of being
     * prematurely released.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Log.d(TAG,"onSurfaceTextureDestroyed: sth/stx," + Integer.toHexString(hashCode()) + "," + surface.toString());
        Log.d(TAG,"onSurfaceTextureDestroyed: return false to keep ownership");
        // Returning false stops TextureView from releasing the SurfaceTexture, so whoever holds it
        // must release it. mSurfaceTexture is not cleared here.
        return false;
    }

    /** Called back when the hosting View has updated the SurfaceTexture with the content. */
    @Override
    public void onSurfaceTextureUpdated(final SurfaceTexture surfaceTexture) {
        // no-op for now
    }

    @Override
    public String toString() {
        return TAG +"(isReleased/stx," +mReleased+"," +mSurfaceTexture +")";
    }
}
