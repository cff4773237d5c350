package com.sg.evnotec.callbacks;

/**
 * The interface Data sent callback.
 */
public interface OnDataSentChangedListener {

    /**
     * Data send callback.
     *
     * @param KB the kb
     */
    public void onDataSentChanged(int KB);

}
