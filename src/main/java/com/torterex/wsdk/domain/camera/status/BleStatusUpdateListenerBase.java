/*
 * Reassembles BLE notifications into whole packets for subclasses. Each notification from an
 * accepted characteristic is added to a shared decoder, and the first fragment of a packet must
 * pass the subclass's feature and command check. Once the decoder holds a full packet, it is
 * decoded, the decoder is reset, and the result goes to processBlePacket. register and unregister
 * only attach this listener to the updater or detach it.
 */
package com.torterex.wsdk.domain.camera.status;

import com.torterex.common.GPByteUtils;
import com.torterex.common.Log;
import com.torterex.wsdk.domain.camera.network.ble.BleDeviceCharacteristicListenerBase;
import com.torterex.wsdk.domain.camera.network.ble.BlePacket;
import com.torterex.wsdk.domain.camera.network.ble.BleStatusUpdater;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BleStatusUpdateListenerBase extends BleDeviceCharacteristicListenerBase {
    /**
     * True while a packet is being assembled. Every decoder reset clears it, so the next fragment
     * is treated as a new first fragment.
     */
    protected final AtomicBoolean mFirstPacketProcessed = new AtomicBoolean(false);
    protected final String TAG = this.getClass().getSimpleName();
    protected final BleStatusUpdater mBleStatusUpdater;

    protected final BlePacket.Decoder mBlePacketDecoder;

    public BleStatusUpdateListenerBase(BleStatusUpdater statusUpdater, BlePacket.Decoder packetDecoder) {
        mBleStatusUpdater = statusUpdater;
        mBlePacketDecoder = packetDecoder;
    }

    public boolean register() {
        if (mBleStatusUpdater != null) {
            mBleStatusUpdater.addListener(this);
        }
        return true;
    }

    public boolean unregister() {
        if (mBleStatusUpdater != null) {
            mBleStatusUpdater.removeListener(this);
        }
        return true;
    }

    @Override
    public void onCharacteristicChanged(UUID serviceUUID, UUID characteristicUUID, byte[] data) {
        // Null or empty data and other characteristics are ignored without touching the decoder
        // state.
        if (!canProcessCharacteristic(serviceUUID, characteristicUUID) || data == null || data.length == 0) {
            return;
        }

        // safeguard against receiving some spurious packet partway through processing a packet stream.
        if (!mFirstPacketProcessed.get()) {
            if (!canProcessFirstPacket(data)) {
                resetBlePacketDecoder();
                return;
            }
            mFirstPacketProcessed.set(true);
        }

        // A non-zero result means the decoder rejected the fragment. The fragment is then retried
        // as the start of a new packet, so a stray fragment discards only the partial packet
        // before it.
        int result = mBlePacketDecoder.addData(data);
        if (result != 0) {
            resetBlePacketDecoder();

            // retry
            result = mBlePacketDecoder.addData(data);

            if (result != 0 || !canProcessFirstPacket(data)) {
                resetBlePacketDecoder();
                return;
            }
            mFirstPacketProcessed.set(true);
        }

        if (mBlePacketDecoder.expectsMoreData()) {
            // more packets to come
            return;
        }

        // Resetting right after decoding makes the next notification start a new packet, whether
        // or not decoding produced one.
        BlePacket decodedPacket = mBlePacketDecoder.decode();
        resetBlePacketDecoder();

        if (decodedPacket == BlePacket.NULL) {
            Log.w(TAG, "onCharacteristicChanged: decoded packet is null!!!!");
        } else {
            processBlePacket(decodedPacket);
        }
    }

    private void resetBlePacketDecoder() {
        mBlePacketDecoder.reset();
        mFirstPacketProcessed.set(false);
    }

    private boolean canProcessFirstPacket(byte[] data) {
        int featureId = -1;
        int commandId = -1;
        // Both ids default to -1 when the data is too short. For example, with a start index of 3
        // and four bytes, only the feature id is read and the command id stays -1.
        int index = BlePacket.Decoder.getFirstPacketFirstDataByteIndex(data);
        if (index >= 0 && index < data.length) {
            featureId = GPByteUtils.unsignedByteToInt(data[index]);
            if (index + 1 < data.length) {
                commandId = GPByteUtils.unsignedByteToInt(data[index + 1]);
            }
        }
        return canProcessCommand(featureId, commandId);
    }

    protected abstract boolean canProcessCharacteristic(UUID serviceUUID,
            UUID characteristicUUID);

    protected abstract boolean canProcessCommand(int featureId, int commandId);

    protected abstract void processBlePacket(BlePacket packet);
}
