/*
 * Callback interface handing its implementer one int, named queueSize.
 */
package com.sg.lanronia.library.callbacks;

public interface OnQueueChangedListener {
    void onQueueChangedListener(int queueSize);
}
