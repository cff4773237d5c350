/*
 * Callback interface handing its implementer one int, named dataSent.
 */
package com.sg.lanronia.library.callbacks;

public interface OnDataSentChangedListener {
    void onDataSentChangedListener(int dataSent);
}
