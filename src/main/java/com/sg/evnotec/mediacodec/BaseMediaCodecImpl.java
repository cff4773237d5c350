/*
 * Wraps an Android MediaCodec encoder for the audio and video subclasses, whose constructors
 * create mMediaCodec and set the format, SDK version and input timeout. encode pushes one RawData
 * into a codec input buffer, then drains every output buffer that is ready and hands a copy of
 * each to the listener. The static helpers find an H.264 encoder and return its supported color
 * formats, using the codec list calls that predate API 21 or the API 21 list.
 */
package com.sg.evnotec.mediacodec;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import com.sg.evnotec.Logger;
import com.sg.evnotec.callbacks.OnDataEncodedListener;
import com.sg.evnotec.datatypes.EncodedData;
import com.sg.evnotec.datatypes.RawData;

import java.nio.ByteBuffer;

public abstract class BaseMediaCodecImpl implements BaseMediaCodec {

    protected MediaCodec mMediaCodec;
    /**
     * Chooses between the pre-21 buffer arrays and the per-index buffer getters.
     */
    protected int mSDKVersion;
    /**
     * How long encode waits for a free input buffer, in microseconds; output polling does not
     * wait.
     */
    protected long mTimeoutUs;
    protected MediaCodecFormat mMediaCodecFormat;

    @Override
    public int start() {
        // These lifecycle calls return 0 whenever they return; a MediaCodec exception, such as
        // starting an unconfigured codec, propagates to the caller.
        mMediaCodec.start();
        return 0;
    }

    @Override
    public int stop() {
        mMediaCodec.stop();
        return 0;
    }

    @Override
    public int flush() {
        mMediaCodec.flush();
        return 0;
    }

    @Override
    public int release() {
        mMediaCodec.release();
        return 0;
    }

    @SuppressLint("NewApi")
    @Override
    public int encode(RawData rawData, OnDataEncodedListener onDataEncodedListener) {
        // Output is polled with no wait, so encode returns as soon as the codec has nothing ready.
        final int timeoutUs = 0;
        // A negative index means no input buffer freed within mTimeoutUs; the frame is then
        // dropped after logging, but ready output is still drained.
        int bufferIndex = mMediaCodec.dequeueInputBuffer(mTimeoutUs);
        if (bufferIndex >= 0) {
            if (mSDKVersion < 21) {
                // Api less than 21
                queueInputBuffer(mMediaCodec, mMediaCodec.getInputBuffers()[bufferIndex], bufferIndex, rawData);
            } else {
                queueInputBuffer(mMediaCodec, mMediaCodec.getInputBuffer(bufferIndex), bufferIndex, rawData);
            }
        } else {
            Logger.e("BaseMediaCodec encode data dequeueInputBuffer error");
        }

        // One BufferInfo is reused; each dequeue overwrites its offset, size, timestamp and flags.
        MediaCodec.BufferInfo encodeData = new MediaCodec.BufferInfo();
        do {
            bufferIndex = mMediaCodec.dequeueOutputBuffer(encodeData, timeoutUs);
            // Any negative index, whether no output yet or a format or buffer-change notice, ends
            // the loop; the next encode call drains again.
            if (bufferIndex >= 0) {
                if (mSDKVersion < 21) {
                    // Api less than 21
                    getBufferData(mMediaCodec.getOutputBuffers()[bufferIndex], encodeData, onDataEncodedListener);
                } else {
                    getBufferData(mMediaCodec.getOutputBuffer(bufferIndex), encodeData, onDataEncodedListener);
                }
                // Releasing returns the buffer to the codec for reuse, so the copy in
                // getBufferData has to happen first.
                mMediaCodec.releaseOutputBuffer(bufferIndex, false);
            } else {
                // no output available yet
                break;
            }
        } while (true);
        return 0;
    }

    private void queueInputBuffer(MediaCodec codec, ByteBuffer inputBuffer, int index, RawData rawData) {
        inputBuffer.clear();
        // After clear, remaining is the full capacity, so a 5000-byte frame in a 4096-byte buffer
        // queues only its first 4096 bytes.
        int length = Math.min(rawData.dataLength, inputBuffer.remaining());
        inputBuffer.put(rawData.data, 0, length);
        // Queued with the frame's own timestamp and no flags, so no end of stream is signalled
        // here.
        codec.queueInputBuffer(index, 0, length, rawData.pts, 0);
    }

    /**
     * Copies exactly bufferInfo.size bytes starting at bufferInfo.offset; packet type is
     * always 0.
     */
    private void getBufferData(ByteBuffer outputBuffer, MediaCodec.BufferInfo bufferInfo, OnDataEncodedListener onDataEncodedListener) {
        byte[] buf = new byte[bufferInfo.size];
        // Limit is set before position so the offset cannot lie past an older, smaller limit,
        // which would make position throw; offset 10 and size 200 give a readable window of bytes
        // 10 to 209.
        outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
        outputBuffer.position(bufferInfo.offset);
        outputBuffer.get(buf);

        // Codec flags pass through unchanged, so listeners can tell codec-config and key-frame
        // chunks apart by encoderFlag.
        EncodedData data = new EncodedData(buf, bufferInfo.presentationTimeUs, bufferInfo.flags, 0);
        onDataEncodedListener.onDataEncoded(data);
    }

    /**
     * Uses the indexed MediaCodecList calls that predate API 21 and returns the color formats of
     * the chosen H.264 encoder.
     */
    public static int[] getColorFormat16() {
        MediaCodecInfo codecInfo = null;
        final String MIME_TYPE = "video/avc";

        // Stop at the first encoder that supports the MIME type
        for (int i = 0; i < MediaCodecList.getCodecCount() && codecInfo == null; i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            if (!info.isEncoder()) {
                continue;
            }

            // Looks for an exact MIME match among the encoder's types; one match is enough.
            boolean isFound = false;
            for (String type : info.getSupportedTypes()) {
                if (type.equals(MIME_TYPE)) {
                    isFound = true;
                    break;
                }
            }

            if (isFound) {
                codecInfo = info;
            }
        }

        Logger.d("Found " + codecInfo.getName() + " supporting " + "video/avc");

        return getColorFormat(codecInfo);
    }

    @TargetApi(21)
    public static int[] getColorFormat21() {
        MediaCodecInfo codecInfo = null;
        final String MIME_TYPE = "video/avc";

        // The last encoder that supports the MIME type is used
        MediaCodecInfo[] codecInfos = new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos();
        for (MediaCodecInfo info : codecInfos) {
            if (!info.isEncoder()) {
                continue;
            }

            boolean isFound = false;
            for (String type : info.getSupportedTypes()) {
                if (type.equals(MIME_TYPE)) {
                    isFound = true;
                    break;
                }
            }

            if (isFound) {
                codecInfo = info;
            }
        }

        Logger.d("Found " + codecInfo.getName() + " supporting " + "video/avc");

        return getColorFormat(codecInfo);
    }
    /**
     * Logs each supported color format constant and returns the capabilities array itself, in the
     * codec's order.
     */
    private static int[] getColorFormat(MediaCodecInfo codecInfo){

        // Find a color profile that the codec supports
        MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType("video/avc");

        Logger.d("Supported color formats:");
        for (int i = 0; i < capabilities.colorFormats.length; i++) {
            int colorFormat = capabilities.colorFormats[i];
            Logger.d("Color format " + colorFormat);
        }

        return capabilities.colorFormats;
    }
}
