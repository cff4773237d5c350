package com.sg.evnotec.callbacks;

/**
 * The interface Bitrate changed callback.
 */
public interface OnBitrateChangedListener {

    /**
     * Bitrate changed callback.
     */
    public void onBitrateChanged(int KBps);

}
