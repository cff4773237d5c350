/*
 * Callback interface handing its implementer one int, named state.
 */
package com.sg.lanronia.library.callbacks;

public interface OnRepeaterStateChangedListener {
    void onRepeaterStateChangedListener(int state);
}
