/*
 * Callback interface handing its implementer one int, named dataReceive.
 */
package com.sg.lanronia.library.callbacks;

public interface OnDataReceiveChangedListener {
    void onDataReceiveChangedListener(int dataReceive);
}
