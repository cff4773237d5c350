/*
 * Reports a publisher state change as a plain integer code.
 */
package com.sg.evnotec.callbacks;

public interface OnPublisherStateChangedListener {
    public void onPublisherStateChanged(int state);

}
