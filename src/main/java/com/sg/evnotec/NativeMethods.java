/*
 * Declares static native methods whose bodies live in native code. The frame methods take a byte
 * buffer with source and target sizes and return a byte array, while the stream methods return int
 * results.
 */
package com.sg.evnotec;

public class NativeMethods {
    public static native int create();
    public static native void close();
    public static native int open(String rtmpUrl, int width, int height, int bitrate);
    public static native void release();
    public static native int send(byte[] data, int len, long pts, int cameraIndex, int flags);
    public static native byte[] resize(byte[] data, int srcWidth, int srcHeight, int targetWidth, int targetHeight, int stride);
    public static native byte[] convertWithResizeNV21ToNV12(byte[] data, int srcWidth, int srcHeight, int targetWidth, int targetHeight, int stride);
    public static native byte[] convertNV21ToNV12(byte[] data, int w, int h, int format);
}
