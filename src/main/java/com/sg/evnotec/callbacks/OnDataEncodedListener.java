/*
 * Receives each encoded chunk that BaseMediaCodecImpl.encode copies out of the codec.
 */
package com.sg.evnotec.callbacks;

import com.sg.evnotec.datatypes.EncodedData;

public interface OnDataEncodedListener {
    void onDataEncoded(EncodedData data);
}
