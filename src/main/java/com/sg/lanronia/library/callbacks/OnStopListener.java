/*
 * Callback interface whose onStop hands its implementer one int, stopState.
 */
package com.sg.lanronia.library.callbacks;

public interface OnStopListener {
    void onStop(int stopState);
}
