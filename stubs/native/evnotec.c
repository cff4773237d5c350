/*
 * Stand-in for the evnotec native library (libevnotec_<abi>.so) that com.sg.evnotec.PublisherImpl
 * loads: the JNI functions com.sg.evnotec.NativeMethods declares, and no more.
 * open connects to the host and port of the RTMP URL (the ingest), send writes each packet there
 * as one record: type (1 byte), flags (1 byte), pts (8 bytes), length (8 bytes, both big-endian)
 * and the bytes, the layout of the bundled speed-test stream (raw/bitrate_test). Return codes are
 * those MainWorker.checkNativeStatus reads: 6 ok, 1 connection failed, anything else failed.
 * The frame functions turn camera NV21 into encoder NV12 and scale YUV 4:2:0 frames.
 */
#include "ingest.h"

static int link_fd = -1;

JNIEXPORT jint JNICALL Java_com_sg_evnotec_NativeMethods_create(JNIEnv *env, jclass cls)
{
    return OK;
}

JNIEXPORT jint JNICALL Java_com_sg_evnotec_NativeMethods_open(JNIEnv *env, jclass cls, jstring url,
        jint width, jint height, jint bitrate)
{
    return ingest_connect(env, url, &link_fd);
}

/* The callers pass the encoder flag as cameraIndex and the packet type as flags. */
JNIEXPORT jint JNICALL Java_com_sg_evnotec_NativeMethods_send(JNIEnv *env, jclass cls, jbyteArray data,
        jint len, jlong pts, jint cameraIndex, jint flags)
{
    return ingest_send(env, link_fd, flags, cameraIndex, pts, data, len);
}

JNIEXPORT void JNICALL Java_com_sg_evnotec_NativeMethods_close(JNIEnv *env, jclass cls)
{
    close_fd(&link_fd);
}

JNIEXPORT void JNICALL Java_com_sg_evnotec_NativeMethods_release(JNIEnv *env, jclass cls)
{
    close_fd(&link_fd);
}

/* Nearest-neighbour copy of one plane whose samples are step bytes apart (2 for interleaved chroma). */
static void scale_plane(const unsigned char *from, int fromWidth, int fromHeight,
        unsigned char *to, int toWidth, int toHeight, int step, int fromOffset, int toOffset)
{
    for (int y = 0; y < toHeight; y++) {
        const unsigned char *row = from + (long) (y * fromHeight / toHeight) * fromWidth * step;
        for (int x = 0; x < toWidth; x++) {
            to[((long) y * toWidth + x) * step + toOffset] = row[(long) (x * fromWidth / toWidth) * step + fromOffset];
        }
    }
}

/*
 * Scales a 4:2:0 frame of fromWidth x fromHeight to toWidth x toHeight. Semi-planar frames come
 * as NV21 (VU pairs) and leave as NV12 (UV pairs); planar ones (YV12) keep their plane order.
 */
static jbyteArray scale_frame(JNIEnv *env, jbyteArray data, jint len, int fromWidth, int fromHeight,
        int toWidth, int toHeight, int semiPlanar)
{
    long fromLuma = (long) fromWidth * fromHeight, toLuma = (long) toWidth * toHeight;
    if (fromWidth <= 0 || fromHeight <= 0 || toWidth <= 0 || toHeight <= 0
            || len < fromLuma * 3 / 2 || (*env)->GetArrayLength(env, data) < fromLuma * 3 / 2) {
        return data;
    }
    jbyteArray result = (*env)->NewByteArray(env, (jsize) (toLuma * 3 / 2));
    unsigned char *from = (*env)->GetPrimitiveArrayCritical(env, data, NULL);
    unsigned char *to = (*env)->GetPrimitiveArrayCritical(env, result, NULL);
    scale_plane(from, fromWidth, fromHeight, to, toWidth, toHeight, 1, 0, 0);
    from += fromLuma;
    to += toLuma;
    if (semiPlanar) {
        scale_plane(from, fromWidth / 2, fromHeight / 2, to, toWidth / 2, toHeight / 2, 2, 1, 0);
        scale_plane(from, fromWidth / 2, fromHeight / 2, to, toWidth / 2, toHeight / 2, 2, 0, 1);
    } else {
        scale_plane(from, fromWidth / 2, fromHeight / 2, to, toWidth / 2, toHeight / 2, 1, 0, 0);
        scale_plane(from + fromLuma / 4, fromWidth / 2, fromHeight / 2, to + toLuma / 4, toWidth / 2, toHeight / 2, 1, 0, 0);
    }
    (*env)->ReleasePrimitiveArrayCritical(env, result, to - toLuma, 0);
    (*env)->ReleasePrimitiveArrayCritical(env, data, from - fromLuma, JNI_ABORT);
    return result;
}

/* The callers pass (data, data length, width, height). */
JNIEXPORT jbyteArray JNICALL Java_com_sg_evnotec_NativeMethods_convertNV21ToNV12(JNIEnv *env, jclass cls,
        jbyteArray data, jint w, jint h, jint format)
{
    return scale_frame(env, data, w, h, format, h, format, 1);
}

/* The callers pass (data, data length, camera width, camera height, frame width, frame height). */
JNIEXPORT jbyteArray JNICALL Java_com_sg_evnotec_NativeMethods_convertWithResizeNV21ToNV12(JNIEnv *env, jclass cls,
        jbyteArray data, jint srcWidth, jint srcHeight, jint targetWidth, jint targetHeight, jint stride)
{
    return scale_frame(env, data, srcWidth, srcHeight, targetWidth, targetHeight, stride, 1);
}

JNIEXPORT jbyteArray JNICALL Java_com_sg_evnotec_NativeMethods_resize(JNIEnv *env, jclass cls,
        jbyteArray data, jint srcWidth, jint srcHeight, jint targetWidth, jint targetHeight, jint stride)
{
    return scale_frame(env, data, srcWidth, srcHeight, targetWidth, targetHeight, stride, 0);
}
