package com.torterex.wsdk.domain.camera.network.ble;

import com.torterex.common.GPByteUtils;

/**
 * Reads the fields of a status or setting message: [type][status] then fields of
 * [id][length][value bytes]. parse() moves to the next field.
 */
public class BlePacketParser {

    private final byte[] mData;
    private int mNextOffset;
    private int mFieldId = -1;
    private int mValueOffset = -1;
    private int mValueLength;

    /**
     * @param hasTypeAndStatus the message starts with the two byte type and status header
     */
    public BlePacketParser(byte[] data, int offset, boolean hasTypeAndStatus) {
        mData = data == null ? GPByteUtils.EMPTY_BYTES : data;
        mNextOffset = offset + (hasTypeAndStatus ? 2 : 0);
    }

    /** The message type, the first byte (-1 for an empty message). */
    public static int getPacketType(byte[] data) {
        return data != null && data.length > 0 ? GPByteUtils.unsignedByteToInt(data[0]) : -1;
    }

    /** The message status, the second byte: 0 for success (-1 if missing). */
    public static int getPacketStatus(byte[] data) {
        return data != null && data.length > 1 ? GPByteUtils.unsignedByteToInt(data[1]) : -1;
    }

    /**
     * @return false when no complete field is left
     */
    public boolean parse() {
        if (mNextOffset + 2 > mData.length) {
            return false;
        }
        int length = GPByteUtils.unsignedByteToInt(mData[mNextOffset + 1]);
        if (mNextOffset + 2 + length > mData.length) {
            return false;
        }
        mFieldId = GPByteUtils.unsignedByteToInt(mData[mNextOffset]);
        mValueOffset = mNextOffset + 2;
        mValueLength = length;
        mNextOffset = mValueOffset + length;
        return true;
    }

    public byte[] getData() {
        return mData;
    }

    /** The field's id as text, e.g. "2" (the id used for statuses and settings over Wi-Fi too). */
    public String getFieldId() {
        return String.valueOf(mFieldId);
    }

    public int getValueOffset() {
        return mValueOffset;
    }

    public int getValueLength() {
        return mValueLength;
    }
}
