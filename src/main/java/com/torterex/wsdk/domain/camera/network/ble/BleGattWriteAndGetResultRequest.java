/*
 * Sends a command that may span several BLE packets and waits for the camera's reply. start()
 * writes the first packet, and each acknowledged write on the command characteristic triggers the
 * next. After the last packet, the request waits for notifications on the response characteristic.
 * Those fragments go into a BlePacket.Decoder, and the first fully decoded packet that passes the
 * id check completes the request with that packet as its data.
 */
package com.torterex.wsdk.domain.camera.network.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.List;
import java.util.UUID;

/**
 * Writes a BlePacket to a command characteristic, packet after packet, and completes with the
 * answer the camera notifies on the response characteristic. With feature and command ids the
 * answer must carry the expected ids; other messages on that characteristic are skipped.
 */
public class BleGattWriteAndGetResultRequest extends BleGattRequest {

    private final UUID mServiceUuid;
    private final UUID mCommandUuid;
    private final UUID mResponseUuid;
    private final List<byte[]> mPackets;
    private final boolean mResponseUsesFeatureAndCommandId;
    private final int mResponseFeatureId;
    private final int mResponseCommandId;
    private final BlePacket.Decoder mDecoder;
    private BluetoothGatt mGatt;
    /**
     * Index of the next packet to send, which writeNextPacket increments; after the third of three
     * packets it is 3, and further acknowledgements send nothing.
     */
    private int mNextPacket;

    private BleGattWriteAndGetResultRequest(Builder builder) {
        super(builder.mRequestType, builder.mTimeoutMs);
        mServiceUuid = builder.mServiceUuid;
        mCommandUuid = builder.mCommandUuid;
        mResponseUuid = builder.mResponseUuid;
        mPackets = builder.mPacket.getPackets();
        mResponseUsesFeatureAndCommandId = builder.mResponseUsesFeatureAndCommandId;
        mResponseFeatureId = builder.mResponseFeatureId;
        mResponseCommandId = builder.mResponseCommandId;
        mDecoder = new BlePacket.Decoder(mDebugTag, builder.mResponseUsesFeatureAndCommandId,
                builder.mResponseUsesLegacyPacketCounter);
    }

    @Override
    protected boolean start(BluetoothGatt gatt) {
        mGatt = gatt;
        // An empty packet list is not written at all: start() returns false and execute fails with
        // -904.
        return !mPackets.isEmpty() && writeNextPacket();
    }

    private boolean writeNextPacket() {
        BluetoothGattCharacteristic characteristic = BleGattUtils.getServiceCharacteristic(mGatt, mServiceUuid, mCommandUuid);
        if (BleGattUtils.isNull(characteristic)) {
            return false;
        }
        characteristic.setValue(mPackets.get(mNextPacket++));
        return mGatt.writeCharacteristic(characteristic);
    }

    @Override
    public void onCharacteristicWrite(UUID serviceUuid, UUID characteristicUuid, int status) {
        if (!isCharacteristicEqual(mServiceUuid, mCommandUuid, serviceUuid, characteristicUuid)) {
            return;
        }
        // A failed acknowledgement fails the whole request with -905, and the remaining packets
        // are not sent.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            fail(-905, "write failed, status=" + status);
        } else if (mNextPacket < mPackets.size() && !writeNextPacket()) {
            fail(-905, "unable to write packet " + mNextPacket);
        }
    }

    @Override
    public void onCharacteristicChanged(UUID serviceUuid, UUID characteristicUuid, byte[] value) {
        if (!isCharacteristicEqual(mServiceUuid, mResponseUuid, serviceUuid, characteristicUuid)) {
            return;
        }
        // A fragment the decoder rejects discards everything gathered so far, and decoding starts
        // over with the next notification.
        if (mDecoder.addData(value) != BlePacket.Decoder.OK) {
            mDecoder.reset();
            return;
        }
        // The answer can be spread over several notifications; the request waits until the decoder
        // has all of them.
        if (mDecoder.expectsMoreData()) {
            return;
        }
        BlePacket response = mDecoder.decode();
        mDecoder.reset();
        // Without id checking, any decoded packet is the answer. With it, a packet with other
        // feature or command ids is dropped and the request keeps waiting, ending with -504 if no
        // match arrives in time.
        boolean isAnswer = response != BlePacket.NULL && (!mResponseUsesFeatureAndCommandId
                || (response.getFeatureId() == mResponseFeatureId && response.getCommandId() == mResponseCommandId));
        if (isAnswer) {
            complete(new BleGattResult.Builder<BlePacket>().setResult(true, 0, "", response).build());
        }
    }

    public static class Builder {
        private String mRequestType = "WriteAndGetResult";
        /**
         * The timeout is read from BleConfig when the Builder is created.
         */
        private int mTimeoutMs = BleConfig.getRequestTimeoutMs();
        private UUID mServiceUuid;
        private UUID mCommandUuid;
        private UUID mResponseUuid;
        private BlePacket mPacket = BlePacket.NULL;
        private boolean mResponseUsesFeatureAndCommandId;
        private int mResponseFeatureId;
        private int mResponseCommandId;
        private boolean mResponseUsesLegacyPacketCounter;

        public Builder setRequestType(String requestType) {
            mRequestType = requestType;
            return this;
        }

        public Builder setUUIDs(UUID serviceUuid, UUID commandUuid, UUID responseUuid) {
            mServiceUuid = serviceUuid;
            mCommandUuid = commandUuid;
            mResponseUuid = responseUuid;
            return this;
        }

        public Builder setPacket(BlePacket packet) {
            mPacket = packet;
            return this;
        }

        /**
         * @param usesIds   the answer starts with feature and command id
         * @param featureId the feature id the answer must carry
         * @param commandId the command id the answer must carry
         */
        public Builder setResponseUsesFeatureAndCommandId(boolean usesIds, int featureId, int commandId) {
            mResponseUsesFeatureAndCommandId = usesIds;
            mResponseFeatureId = featureId;
            mResponseCommandId = commandId;
            return this;
        }

        public Builder setResponseUsesLegacyPacketCounter(boolean legacyPacketCounter) {
            mResponseUsesLegacyPacketCounter = legacyPacketCounter;
            return this;
        }

        public BleGattWriteAndGetResultRequest build() {
            return new BleGattWriteAndGetResultRequest(this);
        }
    }
}
