/*
 * Wraps a native library's entry points for creating a session, reading and sending encoded media,
 * exchanging extra data, and opening a receiver link and a streamer link. Each link keeps a static
 * opened flag, so opening an open link first closes it, and closing does nothing unless the link
 * is marked open. Native return codes pass through checkNativeStatus before callers see them, and
 * callers treat 0 as success. All of this state is static, so every caller shares the same two
 * links.
 */
package com.sg.lanronia.library;

import com.sg.lanronia.library.datatypes.EncodedData;
import com.sg.lanronia.library.datatypes.ExtraData;

public class NativeMethods
{
    /**
     * Set before the native open is attempted and cleared only by closeReceiverLink, so it marks
     * that a close is owed rather than that the open succeeded.
     */
    private static boolean isReceiverLinkOpened = false;
    private static boolean isStreamerLinkOpened = false;

    public static native int create();

    public static native int read(EncodedData data);

    public static native int send(byte[] buffer, int bufferSize, long timestamp, int type, int compositionTime);

    public static native int sendExtraData(ExtraData extraData);

    public static native int getExtraData(ExtraData extraData);

    public static native void release();

    public static native int openReceiver(String receiverUrl, int timeout);

    public static native void closeReceiver();

    public static native int openStreamer(String streamerUrl, String streamId, int timeout, ExtraData extraData);

    public static native void closeStreamer();

    public static int openReceiverLink(String receiverUrl, int timeout)
    {
        int ret;

        if (isReceiverLinkOpened)
        {
            Logger.e("NativeMethods: openReceiverLink already opened, reopening");
            closeReceiver();
        }

        // Setting the flag first lets the failure path below reach closeReceiver through
        // closeReceiverLink.
        isReceiverLinkOpened = true;
        ret = openReceiver(receiverUrl, timeout);
        // Remaps the raw code: for example native 6 becomes 0 and the link stays open, while
        // native 1 becomes 4 and the link is closed again.
        ret = checkNativeStatus(ret);
        if(ret!=0)
        {
            Logger.e("NativeMethods: openReceiverLink failed "+ret);
            closeReceiverLink();
        }

        return ret;
    }

    public static void closeReceiverLink()
    {
        if (isReceiverLinkOpened)
        {
            Logger.d("closeReceiverLink()");
            closeReceiver();
            isReceiverLinkOpened = false;
        }
    }

    public static int openStreamerLink(String streamerUrl, String streamId, int timeout, ExtraData extraData)
    {
        int ret;

        if (isStreamerLinkOpened)
        {
            Logger.e("NativeMethods: openStreamerLink already opened, reopening");
            closeStreamerLink();
        }

        // Same order as the receiver link: mark open, try, and close again on any non-zero mapped
        // result.
        isStreamerLinkOpened = true;

        ret = NativeMethods.openStreamer(streamerUrl, streamId, timeout, extraData);
        ret = NativeMethods.checkNativeStatus(ret);

        if(ret!=0)
        {
            Logger.e("NativeMethods: openStreamerLink failed");
            closeStreamerLink();
        }

        return ret;
    }

    public static void closeStreamerLink()
    {
        if (isStreamerLinkOpened)
        {
            Logger.d("closeStreamerLink()");
            NativeMethods.closeStreamer();
            isStreamerLinkOpened = false;
        }
    }

    // Maps a native status code to a library result code (0 means success).
    public static int checkNativeStatus(int nativeStatus)
    {
        // Only native 6 yields 0; 7 maps to 5, 1 maps to 4, and any other code, including a native
        // 0, maps to 7.
        int resultStatus;

        if (nativeStatus == 7)
        {
            resultStatus = 5;
        }
        else if (nativeStatus == 1)
        {
            resultStatus = 4;
        }
        else if(nativeStatus == 6)
        {
            resultStatus = 0;
        }
        else
        {
            resultStatus = 7;
        }

        return resultStatus;
    }
}
