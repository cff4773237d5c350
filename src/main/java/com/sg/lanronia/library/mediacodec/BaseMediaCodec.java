/*
 * Decoder lifecycle contract; each method but setStopStreamingState returns an int status.
 */
package com.sg.lanronia.library.mediacodec;

import com.sg.lanronia.library.datatypes.EncodedData;

public interface BaseMediaCodec {
    int start();

    int stop();

    int release();

    int decode(EncodedData dataIn);

    int configure();

    void setStopStreamingState();
}
