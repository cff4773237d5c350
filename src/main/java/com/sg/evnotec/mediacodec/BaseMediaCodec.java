/*
 * Common lifecycle for audio and video encoders: configure, start, encode repeatedly, then stop
 * and release.
 */
package com.sg.evnotec.mediacodec;

import com.sg.evnotec.callbacks.OnDataEncodedListener;
import com.sg.evnotec.datatypes.RawData;

public interface BaseMediaCodec {
    int configure();

    int start();

    int stop();

    int flush();

    int release();

    int encode(RawData rawData, OnDataEncodedListener onDataEncodedListener);
}
