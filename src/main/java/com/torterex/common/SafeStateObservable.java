/*
 * Extends android.database.Observable so that registering an observer twice, or unregistering one
 * that is absent, logs a warning instead of throwing IllegalStateException.
 */
package com.torterex.common;

import android.database.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SafeStateObservable<T> extends Observable<T> {

    public static final String TAG = SafeStateObservable.class.getSimpleName();

    @Override
    public void registerObserver(T observer) {
        try {
            super.registerObserver(observer);
        } catch (IllegalStateException error) {
            Log.w(TAG, error.getMessage());
        }
    }

    @Override
    public void unregisterObserver(T observer) {
        try {
            super.unregisterObserver(observer);
        } catch (IllegalStateException error) {
            Log.w(TAG, error.getMessage());
        }
    }

    public List<T> getObservers() {

        // Copies mObservers into a new list before wrapping it, so callers get a read-only
        // snapshot that later registrations leave unchanged.
        return Collections.unmodifiableList(new ArrayList<T>(mObservers));
    }

}
