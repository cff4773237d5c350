/*
 * Logs a debug line when connect or disconnect is called.
 */
package com.solletra.live.invite;

import timber.log.Timber;

public class GuestHelper {

    public void connect() {
        Timber.d("connect");
    }

    public void disconnect() {
        Timber.d("disconnect");
    }

}
