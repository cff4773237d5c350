/*
 * Plain public holder for a byte array plus width and height.
 */
package com.sg.lanronia.library.datatypes;

public class ExtraData {
    public ExtraData() {
    }

    public byte[] videoData;
    public int width, height;
}
