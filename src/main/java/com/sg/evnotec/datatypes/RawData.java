/*
 * Carries one uncompressed frame or audio block for encoding; dataLength tells how many leading
 * bytes of data are valid.
 */
package com.sg.evnotec.datatypes;

public class RawData {
    public byte[] data;
    public int dataLength;
    public long pts;

    public RawData(byte[] data, long pts) {
        this.data = data;
        this.pts = pts;
        this.dataLength = data.length;
    }

    public RawData(byte[] data, int dataLength, long pts) {
        this.data = data;
        this.pts = pts;
        this.dataLength = dataLength;
    }
}
