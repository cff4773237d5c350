/*
 * Tracks three status values and tells listeners on the main thread when any of them changes.
 * update records a new value and flags a pending notification. notifyObservers sends that
 * notification only once all three values are non-negative.
 */
package com.torterex.wsdk.domain.camera.status;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.ArrayMap;

import com.torterex.common.SafeStateObservable;

public class ExposureSelectUpdater {
    public interface IExposureSelectListener {
        void onExposureSelectionChanged(int dialX, int dialY, int dialZ);
    }

    private final Handler MainThreadHandler = new Handler(Looper.getMainLooper());
    private final ArrayMap<String, Integer> mState = new ArrayMap<>();
    private final SafeStateObservable<IExposureSelectListener> mObservable = new SafeStateObservable<>();

    /**
     * Stays true while the state is incomplete, so a change made before all three values are known
     * is delivered later.
     */
    private volatile boolean mNeedsToNotify = false;

    public ExposureSelectUpdater() {
        mState.put("65", -1);
        mState.put("66", -1);
        mState.put("67", -1);
    }

    public boolean update(String statusId, int value) {
        boolean changed = false;
        // supportsStatus is checked first, so an unknown id never looks up a missing entry whose
        // null would fail when unboxed for the comparison.
        if (supportsStatus(statusId) && (mState.get(statusId) != value)) {
            mState.put(statusId, value);
            mNeedsToNotify = changed = true;
        }

        return changed;
    }

    public void notifyObservers() {
        if (mNeedsToNotify && isStateValid()) {
            for (final IExposureSelectListener listener : mObservable.getObservers()) {
                notifyObserver(listener);
            }
            mNeedsToNotify = false;
        }
    }

    private void notifyObserver(final IExposureSelectListener listener) {
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // Values are read when the posted task runs, not when it is posted, so a listener
                // sees the latest state.
                listener.onExposureSelectionChanged(
                        mState.get("65"),
                        mState.get("66"),
                        mState.get("67"));
            }
        });
    }

    private boolean isStateValid() {
        for (Integer value : mState.values()) {
            if (value < 0) {
                return false;
            }
        }
        return true;
    }

    private boolean supportsStatus(String statusId) {
        switch (statusId) {
            case "65":
            case "66":
            case "67":
                return true;
            default:
                return false;
        }
    }
}
