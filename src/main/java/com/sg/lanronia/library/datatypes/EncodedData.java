/*
 * Holder for one input packet; decode queues data, using pts and encoderFlag.
 */
package com.sg.lanronia.library.datatypes;

public class EncodedData {
    public EncodedData() {
    }

    public byte[] data;
    public int pocketType;
    public long pts;
    public int encoderFlag;
}
