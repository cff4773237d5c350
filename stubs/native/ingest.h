/*
 * Part of the native stand-ins (evnotec.c, lanronia.c): their link to the ingest. A link is a TCP
 * connection to the host and port of an RTMP URL; each packet goes over it as one record: type
 * (1 byte), flags (1 byte), pts and length (8 bytes each, big-endian), then the bytes. Return codes
 * are those the libraries' checkNativeStatus read: 6 ok, 1 connection failed, anything else failed.
 */
#include <jni.h>
#include <netdb.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

#define OK 6
#define CONNECTION_FAILED 1
#define FAILED 2

static void close_fd(int *fd)
{
    if (*fd >= 0) {
        int closing = *fd;
        *fd = -1;
        shutdown(closing, SHUT_RDWR);
        close(closing);
    }
}

static void put_long(unsigned char *to, long long value)
{
    for (int i = 7; i >= 0; i--, value >>= 8) {
        to[i] = (unsigned char) value;
    }
}

/* rtmp://host[:port]/app/stream: only host and port (1935 when none) are used. */
static jint ingest_connect(JNIEnv *env, jstring url, int *link)
{
    char host[256], port[8] = "1935";
    const char *text = (*env)->GetStringUTFChars(env, url, NULL);
    int parsed = sscanf(text, "rtmp://%255[^:/]:%7[0-9]", host, port);
    (*env)->ReleaseStringUTFChars(env, url, text);
    if (parsed < 1) {
        return FAILED;
    }
    close_fd(link);
    struct addrinfo hints = {0}, *found;
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(host, port, &hints, &found) != 0) {
        return CONNECTION_FAILED;
    }
    int fd = -1;
    for (struct addrinfo *a = found; a != NULL && fd < 0; a = a->ai_next) {
        fd = socket(a->ai_family, a->ai_socktype, a->ai_protocol);
        if (fd >= 0 && connect(fd, a->ai_addr, a->ai_addrlen) != 0) {
            close(fd);
            fd = -1;
        }
    }
    freeaddrinfo(found);
    *link = fd;
    return fd >= 0 ? OK : CONNECTION_FAILED;
}

/* One record; len beyond the array (or negative) means the whole array. */
static jint ingest_send(JNIEnv *env, int link, int type, int flags, long long pts, jbyteArray data, jint len)
{
    if (link < 0 || data == NULL) {
        return FAILED;
    }
    if (len < 0 || len > (*env)->GetArrayLength(env, data)) {
        len = (*env)->GetArrayLength(env, data);
    }
    unsigned char *record = malloc(18 + (size_t) len);
    if (record == NULL) {
        return FAILED;
    }
    record[0] = (unsigned char) type;
    record[1] = (unsigned char) flags;
    put_long(record + 2, pts);
    put_long(record + 10, len);
    (*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *) record + 18);
    size_t sent = 0, total = 18 + (size_t) len;
    while (sent < total) {
        ssize_t n = send(link, record + sent, total - sent, MSG_NOSIGNAL);
        if (n <= 0) {
            break;
        }
        sent += (size_t) n;
    }
    free(record);
    return sent == total ? OK : CONNECTION_FAILED;
}
