/*
 * Holds one encoded chunk copied from codec output, with its presentation timestamp, the codec's
 * buffer flags and a packet type.
 */
package com.sg.evnotec.datatypes;

public class EncodedData {
    public byte[] data;
    public long pts;
    public int encoderFlag;
    public int pocketType;

    public EncodedData(byte[] data, long pts, int encoderFlag, int pocketType) {
        this.data = data;
        this.pts = pts;
        this.encoderFlag = encoderFlag;
        this.pocketType = pocketType;
    }
}
