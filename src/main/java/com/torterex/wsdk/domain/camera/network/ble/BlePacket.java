package com.torterex.wsdk.domain.camera.network.ble;

import android.util.Log;

import com.torterex.common.GPByteUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A message exchanged with the camera over a GATT characteristic, split into packets of at most
 * the maximum packet length (20 bytes by default).
 * <p>
 * Message: [feature id][command id] data (commands that carry ids), or just the data.
 * First packet: a 2 byte big-endian header holding the message length (top bit clear), then the
 * first bytes of the message. Each further packet: one header byte 0x80 | counter, then the next
 * bytes. The counter starts at 0 for the second packet and counts in 7 bits, or in 4 bits
 * ("legacy packet counter") for messages without ids.
 */
public class BlePacket {

    /** Stands for "no packet". */
    public static final BlePacket NULL = new BlePacket(-1, -1, GPByteUtils.EMPTY_BYTES, Collections.<byte[]>emptyList());

    private static final int MAX_MESSAGE_LENGTH = 0x7FFF;

    private final int mFeatureId;
    private final int mCommandId;
    private final byte[] mData;
    private final List<byte[]> mPackets;

    private BlePacket(int featureId, int commandId, byte[] data, List<byte[]> packets) {
        mFeatureId = featureId;
        mCommandId = commandId;
        mData = data;
        mPackets = packets;
    }

    /**
     * @return the message data, without feature and command id
     */
    public byte[] getData() {
        return mData;
    }

    /** -1 for a message without ids. */
    public int getFeatureId() {
        return mFeatureId;
    }

    /** -1 for a message without ids. */
    public int getCommandId() {
        return mCommandId;
    }

    /** The packets to write, in order (empty for a decoded message). */
    List<byte[]> getPackets() {
        return mPackets;
    }

    private static int counterMask(boolean legacyPacketCounter) {
        return legacyPacketCounter ? 0x0F : 0x7F;
    }

    public static class Encoder {
        private final boolean mHasFeatureAndCommandId;
        private int mMaxPacketLength = 20;
        private int mFeatureId;
        private int mCommandId;
        private byte[] mData = GPByteUtils.EMPTY_BYTES;

        /**
         * @param hasFeatureAndCommandId put the feature and command id in front of the data
         */
        public Encoder(boolean hasFeatureAndCommandId) {
            mHasFeatureAndCommandId = hasFeatureAndCommandId;
        }

        public Encoder setMaxPacketLength(int maxPacketLength) {
            mMaxPacketLength = maxPacketLength;
            return this;
        }

        public Encoder setFeatureId(int featureId) {
            mFeatureId = featureId;
            return this;
        }

        public Encoder setCommandId(int commandId) {
            mCommandId = commandId;
            return this;
        }

        public Encoder setData(byte[] data) {
            mData = data == null ? GPByteUtils.EMPTY_BYTES : data;
            return this;
        }

        /**
         * @return the packet, or NULL if the message is too long or the packet length below 3
         */
        public BlePacket encode() {
            ByteArrayOutputStream message = new ByteArrayOutputStream();
            if (mHasFeatureAndCommandId) {
                message.write(mFeatureId);
                message.write(mCommandId);
            }
            message.write(mData, 0, mData.length);
            byte[] bytes = message.toByteArray();
            if (bytes.length > MAX_MESSAGE_LENGTH || mMaxPacketLength < 3) {
                return NULL;
            }
            List<byte[]> packets = new ArrayList<>();
            int offset = Math.min(bytes.length, mMaxPacketLength - 2);
            ByteArrayOutputStream first = new ByteArrayOutputStream();
            first.write(bytes.length >> 8);
            first.write(bytes.length & 0xFF);
            first.write(bytes, 0, offset);
            packets.add(first.toByteArray());
            int mask = counterMask(!mHasFeatureAndCommandId);
            for (int counter = 0; offset < bytes.length; counter++) {
                int length = Math.min(bytes.length - offset, mMaxPacketLength - 1);
                byte[] packet = new byte[length + 1];
                packet[0] = (byte) (0x80 | (counter & mask));
                System.arraycopy(bytes, offset, packet, 1, length);
                packets.add(packet);
                offset += length;
            }
            return new BlePacket(mHasFeatureAndCommandId ? mFeatureId : -1,
                    mHasFeatureAndCommandId ? mCommandId : -1, mData, packets);
        }
    }

    /**
     * Joins the packets of one message as they arrive.
     */
    public static class Decoder {
        /** addData results */
        static final int OK = 0;
        static final int ERROR_NO_START = 1;
        static final int ERROR_COUNTER = 2;
        static final int ERROR_OVERFLOW = 3;
        static final int ERROR_MALFORMED = 4;

        private final String mTag;
        private final boolean mHasFeatureAndCommandId;
        private final boolean mLegacyPacketCounter;
        private final ByteArrayOutputStream mMessage = new ByteArrayOutputStream();
        private int mExpectedLength = -1;
        private int mNextCounter;

        /**
         * @param tag                    log tag of the owner
         * @param hasFeatureAndCommandId the message starts with feature and command id
         * @param legacyPacketCounter    continuation packets count in 4 bits
         */
        public Decoder(String tag, boolean hasFeatureAndCommandId, boolean legacyPacketCounter) {
            mTag = tag;
            mHasFeatureAndCommandId = hasFeatureAndCommandId;
            mLegacyPacketCounter = legacyPacketCounter;
        }

        /**
         * @return the index of the first message byte in a first packet, or -1 if data is not one
         */
        public static int getFirstPacketFirstDataByteIndex(byte[] data) {
            return data != null && data.length >= 2 && (data[0] & 0x80) == 0 ? 2 : -1;
        }

        /**
         * @return OK, or one of the ERROR codes (the decoder must then be reset)
         */
        public int addData(byte[] packet) {
            if (packet == null || packet.length == 0) {
                return ERROR_MALFORMED;
            }
            if (mExpectedLength < 0) {
                if (getFirstPacketFirstDataByteIndex(packet) < 0) {
                    Log.w(mTag, "BlePacket: continuation packet without a first packet");
                    return ERROR_NO_START;
                }
                mExpectedLength = GPByteUtils.getIntFromUnsignedBytes(packet, 0, 2, 0, true);
                mMessage.write(packet, 2, packet.length - 2);
            } else {
                int counter = packet[0] & 0x7F;
                if ((packet[0] & 0x80) == 0 || counter != (mNextCounter & counterMask(mLegacyPacketCounter))) {
                    Log.w(mTag, "BlePacket: packet out of sequence: " + GPByteUtils.toByteString(packet, ":"));
                    return ERROR_COUNTER;
                }
                mNextCounter++;
                mMessage.write(packet, 1, packet.length - 1);
            }
            return mMessage.size() > mExpectedLength ? ERROR_OVERFLOW : OK;
        }

        public boolean expectsMoreData() {
            return mExpectedLength < 0 || mMessage.size() < mExpectedLength;
        }

        /**
         * @return the whole message, or NULL while packets are missing or the ids are cut off
         */
        public BlePacket decode() {
            if (expectsMoreData()) {
                return NULL;
            }
            byte[] bytes = mMessage.toByteArray();
            if (!mHasFeatureAndCommandId) {
                return new BlePacket(-1, -1, bytes, Collections.<byte[]>emptyList());
            }
            if (bytes.length < 2) {
                return NULL;
            }
            byte[] data = new byte[bytes.length - 2];
            System.arraycopy(bytes, 2, data, 0, data.length);
            return new BlePacket(GPByteUtils.unsignedByteToInt(bytes[0]), GPByteUtils.unsignedByteToInt(bytes[1]),
                    data, Collections.<byte[]>emptyList());
        }

        public void reset() {
            mMessage.reset();
            mExpectedLength = -1;
            mNextCounter = 0;
        }
    }
}
