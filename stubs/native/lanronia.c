/*
 * Stand-in for the repeater's native library (liblanronia_armeabi-v7a.so) that
 * com.sg.lanronia.library.RepeaterImpl loads: the JNI functions com.sg.lanronia.library.NativeMethods
 * declares, and no more.
 * The receiver side reads the camera's preview: openReceiver binds the UDP port of the link
 * ("udp://@:8554") and waits for the first packet, getExtraData waits for the stream's
 * configuration, read hands over the next video or audio packet. A packet, as the camera
 * stand-in (stubs/servers/camera) sends it: kind (0 video, 1 audio, 2 configuration), flags
 * (1 key frame), pts (8 bytes, big-endian), data; the configuration's data is width and height
 * (2 bytes each), then the codec configuration.
 * The streamer side forwards to the ingest: openStreamer connects to the host and port of the RTMP
 * URL and each packet goes there as one record in the publisher's layout (stubs/native/evnotec.c):
 * type (0 video configuration, 2 video, 3 audio), flags, pts and length (8 bytes each,
 * big-endian), bytes. Return codes are those NativeMethods.checkNativeStatus reads: 6 ok,
 * 1 connection failed (or nothing arrived in time), anything else failed.
 */
#include <netinet/in.h>
#include <poll.h>

#include "ingest.h"

#define MAX_PACKET 65536

static int receiver_fd = -1, streamer_fd = -1;
static int receiver_timeout_ms = 10000;
static unsigned char packet[MAX_PACKET];

static long long get_long(const unsigned char *from)
{
    long long value = 0;
    for (int i = 0; i < 8; i++) {
        value = (value << 8) | from[i];
    }
    return value;
}

/* Waits for the next packet (in 200 ms steps, so a closed receiver is noticed): its length, or -1. */
static int receive(void)
{
    for (int waited = 0; waited < receiver_timeout_ms; waited += 200) {
        int fd = receiver_fd;
        if (fd < 0) {
            return -1;
        }
        struct pollfd ready = {fd, POLLIN, 0};
        if (poll(&ready, 1, 200) > 0) {
            ssize_t n = recv(fd, packet, sizeof packet, 0);
            return n >= 10 ? (int) n : -1;
        }
    }
    return -1;
}

JNIEXPORT jint JNICALL Java_com_sg_lanronia_library_NativeMethods_create(JNIEnv *env, jclass cls)
{
    return OK;
}

/* udp://[host]@:port: binds the port on all addresses and waits up to timeout ms for a packet. */
JNIEXPORT jint JNICALL Java_com_sg_lanronia_library_NativeMethods_openReceiver(JNIEnv *env, jclass cls,
        jstring url, jint timeout)
{
    const char *text = (*env)->GetStringUTFChars(env, url, NULL);
    const char *colon = strrchr(text, ':');
    int port = colon == NULL ? 0 : atoi(colon + 1);
    (*env)->ReleaseStringUTFChars(env, url, text);
    if (port <= 0) {
        return FAILED;
    }
    close_fd(&receiver_fd);
    int fd = socket(AF_INET, SOCK_DGRAM, 0), yes = 1;
    struct sockaddr_in address = {0};
    address.sin_family = AF_INET;
    address.sin_port = htons((unsigned short) port);
    address.sin_addr.s_addr = htonl(INADDR_ANY);
    setsockopt(fd, SOL_SOCKET, SO_REUSEADDR, &yes, sizeof yes);
    if (fd < 0 || bind(fd, (struct sockaddr *) &address, sizeof address) != 0) {
        if (fd >= 0) close(fd);
        return CONNECTION_FAILED;
    }
    receiver_fd = fd;
    receiver_timeout_ms = timeout > 0 ? timeout : 10000;
    struct pollfd ready = {fd, POLLIN, 0};
    return poll(&ready, 1, receiver_timeout_ms) > 0 ? OK : CONNECTION_FAILED;
}

static jfieldID field(JNIEnv *env, jobject object, const char *name, const char *signature)
{
    return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, object), name, signature);
}

static jbyteArray bytes(JNIEnv *env, const unsigned char *data, int length)
{
    jbyteArray array = (*env)->NewByteArray(env, length);
    (*env)->SetByteArrayRegion(env, array, 0, length, (const jbyte *) data);
    return array;
}

/* Skips packets until the stream's configuration: videoData, width, height. */
JNIEXPORT jint JNICALL Java_com_sg_lanronia_library_NativeMethods_getExtraData(JNIEnv *env, jclass cls,
        jobject extraData)
{
    int n;
    while ((n = receive()) >= 0) {
        if (packet[0] == 2 && n >= 14) {
            (*env)->SetIntField(env, extraData, field(env, extraData, "width", "I"), packet[10] << 8 | packet[11]);
            (*env)->SetIntField(env, extraData, field(env, extraData, "height", "I"), packet[12] << 8 | packet[13]);
            (*env)->SetObjectField(env, extraData, field(env, extraData, "videoData", "[B"), bytes(env, packet + 14, n - 14));
            return OK;
        }
    }
    return CONNECTION_FAILED;
}

/* The next video or audio packet: data, pocketType (0 video, 1 audio), pts, encoderFlag. */
JNIEXPORT jint JNICALL Java_com_sg_lanronia_library_NativeMethods_read(JNIEnv *env, jclass cls, jobject data)
{
    int n;
    while ((n = receive()) >= 0) {
        if (packet[0] == 0 || packet[0] == 1) {
            (*env)->SetObjectField(env, data, field(env, data, "data", "[B"), bytes(env, packet + 10, n - 10));
            (*env)->SetIntField(env, data, field(env, data, "pocketType", "I"), packet[0]);
            (*env)->SetLongField(env, data, field(env, data, "pts", "J"), get_long(packet + 2));
            (*env)->SetIntField(env, data, field(env, data, "encoderFlag", "I"), packet[1]);
            return OK;
        }
    }
    return CONNECTION_FAILED;
}

JNIEXPORT void JNICALL Java_com_sg_lanronia_library_NativeMethods_closeReceiver(JNIEnv *env, jclass cls)
{
    close_fd(&receiver_fd);
}

JNIEXPORT jint JNICALL Java_com_sg_lanronia_library_NativeMethods_openStreamer(JNIEnv *env, jclass cls,
        jstring url, jstring streamId, jint timeout, jobject extraData)
{
    return ingest_connect(env, url, &streamer_fd);
}

/* The callers pass the encoder flag as type and the packet type (0 video, 1 audio) as compositionTime. */
JNIEXPORT jint JNICALL Java_com_sg_lanronia_library_NativeMethods_send(JNIEnv *env, jclass cls,
        jbyteArray buffer, jint bufferSize, jlong timestamp, jint type, jint compositionTime)
{
    return ingest_send(env, streamer_fd, 2 + compositionTime, type, timestamp, buffer, bufferSize);
}

JNIEXPORT jint JNICALL Java_com_sg_lanronia_library_NativeMethods_sendExtraData(JNIEnv *env, jclass cls,
        jobject extraData)
{
    jbyteArray data = (*env)->GetObjectField(env, extraData, field(env, extraData, "videoData", "[B"));
    return ingest_send(env, streamer_fd, 0, 0, 0, data, -1);
}

JNIEXPORT void JNICALL Java_com_sg_lanronia_library_NativeMethods_closeStreamer(JNIEnv *env, jclass cls)
{
    close_fd(&streamer_fd);
}

JNIEXPORT void JNICALL Java_com_sg_lanronia_library_NativeMethods_release(JNIEnv *env, jclass cls)
{
    close_fd(&receiver_fd);
    close_fd(&streamer_fd);
}
