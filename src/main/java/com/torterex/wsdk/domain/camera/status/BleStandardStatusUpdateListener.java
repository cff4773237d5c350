/*
 * Receives camera status and setting notifications over BLE and turns them into camera updates.
 * register attaches the listener and then asks the camera for both notification streams, and
 * unregister sends the matching stop requests. The base class hands up each complete packet, and
 * its query type routes it either to a setting parser that calls the camera's updateSettings or to
 * a status parser fed through a StatusUpdateHelper. Observers are told only about fields that
 * changed.
 */
package com.torterex.wsdk.domain.camera.status;

import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.torterex.common.GPByteUtils;
import com.torterex.wsdk.domain.camera.GoProCamera;
import com.torterex.wsdk.domain.camera.ICameraModeMapper;
import com.torterex.wsdk.domain.camera.constants.CameraFields;
import com.torterex.wsdk.domain.camera.network.ble.BleConstants;
import com.torterex.wsdk.domain.camera.network.ble.BleGattResult;
import com.torterex.wsdk.domain.camera.network.ble.BleGattWriteAndGetResultRequest;
import com.torterex.wsdk.domain.camera.network.ble.BlePacket;
import com.torterex.wsdk.domain.camera.network.ble.BlePacketParser;
import com.torterex.wsdk.domain.camera.network.ble.BleStatusUpdater;

import java.util.EnumSet;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

class BleStandardStatusUpdateListener extends BleStatusUpdateListenerBase {
    private final static String TAG = BleStandardStatusUpdateListener.class.getSimpleName();

    private final ICameraModeMapper mCameraModeMapper;
    private final GoProCamera mCamera;

    /**
     * Shared by every helper built in this class, so the mode group, camera time and
     * stream-support values survive from one packet to the next; they start at -1, the given
     * string and 0.
     */
    private final AtomicInteger mModeGroup = new AtomicInteger(-1);
    private final AtomicReference<String> mCameraTime = new AtomicReference<>("%00%00%00%00%00%00");
    private final AtomicInteger mSequentialStreamSupported = new AtomicInteger(0);


     BleStandardStatusUpdateListener(GoProCamera camera, ICameraModeMapper cameraModeMapper,
                                     BleStatusUpdater bleStatusUpdater) {
         super(bleStatusUpdater, new BlePacket.Decoder(TAG, false, true));
        mCamera = camera;
        mCameraModeMapper = cameraModeMapper;
    }

    @Override
    public boolean register() {
        // The listener is attached first and stays attached even if the requests below fail;
        // success only reports their outcome.
        boolean success = super.register();

        // we always want the "camera on" status
        StandardStatusCommand.StatusUpdateHelper statusUpdateHelper = new StandardStatusCommand.StatusUpdateHelper(
                mCamera, mCameraModeMapper, mModeGroup, mCameraTime, mSequentialStreamSupported);
        EnumSet<CameraFields> changedFields = EnumSet.noneOf(CameraFields.class);
        statusUpdateHelper.setAlwaysTrueStaii(changedFields);

        // register for status and setting notifications
        byte[] result =
                sendBleNotifyConfigRequest(mBleStatusUpdater,
                        new byte[] { 83 });
        // A failed request returns an empty array, so the length test must come first. Otherwise
        // the reply's first byte must echo the request byte and its packet status must be 0. A
        // failure is logged and recorded, but the second request is still sent.
        if (result.length == 0 || 83 != result[0]
                || BlePacketParser.getPacketStatus(result) != 0) {
            Log.e(TAG, "registerForUpdates(): error registering status updates");
            success = false;
        }
        result =
                sendBleNotifyConfigRequest(mBleStatusUpdater,
                        new byte[] { 82 });
        if (result.length == 0
                || 82 != result[0]
                || BlePacketParser.getPacketStatus(result) != 0) {
            Log.e(TAG, "registerForUpdates(): error registering setting updates");
            success = false;
        }
        return success;
    }

    @Override
    public boolean unregister() {
        // Both stop requests are always sent and checked the same way as in register; either one
        // failing makes the result false.
        boolean success = true;
        byte[] result =
                sendBleNotifyConfigRequest(mBleStatusUpdater,
                        new byte[] { 115 });
        if (result.length == 0
                || 115 != result[0]
                || BlePacketParser.getPacketStatus(result) != 0) {
            Log.e(TAG, "unregisterForUpdates(): error unregistering status updates");
            success = false;
        }
        result =
                sendBleNotifyConfigRequest(mBleStatusUpdater,
                        new byte[] { 114 });
        if (result.length == 0
                || 114 != result[0]
                || BlePacketParser.getPacketStatus(result) != 0) {
            Log.e(TAG, "unregisterForUpdates(): error unregistering setting updates");
            success = false;
        }
        return success;
    }

    @Override
    protected boolean canProcessCharacteristic(UUID serviceUUID, UUID characteristicUUID) {
        // Only notifications from the QueryResponse characteristic are handled; the base class
        // drops everything else before decoding.
        return isCharacteristicEqual(
                BleConstants.BleServices.GoProCP.getUuid(),
                BleConstants.GoProCpChars.QueryResponse.getUuid(), serviceUUID, characteristicUUID);
    }

    @Override
    protected boolean canProcessCommand(int featureId, int commandId) {
        // Only the feature byte is checked. For example, a feature byte of 0xF0 reads as 240 and
        // is rejected, while -1, used when the byte is absent, passes.
        return featureId < 240;
    }

    @Override
    protected void processBlePacket(BlePacket packet) {
        // Each packet gets a fresh helper and change set, while the shared holders keep state
        // across packets.
        StandardStatusCommand.StatusUpdateHelper statusUpdateHelper = new StandardStatusCommand.StatusUpdateHelper(
                 mCamera, mCameraModeMapper, mModeGroup, mCameraTime, mSequentialStreamSupported);
        EnumSet<CameraFields> changedFields = EnumSet.noneOf(CameraFields.class);

        // Types outside both lists leave changedFields empty, so no notification is sent.
        int queryType = BlePacketParser.getPacketType(packet.getData());
        if (82 == queryType
                || 146 == queryType
                || 18 == queryType) {
            // process a settings update

            processSettingUpdates(changedFields, packet);
        } else if (83 == queryType
                || 147 == queryType
                || 19 == queryType) {
            byte[] statusUpdateData = packet.getData();
            BleStatusValueParser valueParser = new BleStatusValueParser(statusUpdateData);

            ArrayMap<String, Number> unprocessedStatusIds = new ArrayMap<>();
            // Each parse call moves to the next id-value entry in the packet.
            while (valueParser.parse()) {
                statusUpdateHelper.processCameraStatusUpdate(changedFields, unprocessedStatusIds,
                        valueParser.getStatusId(), valueParser);
            }
        }
        sendChangedFieldsNotification(mCamera, changedFields);
    }

    /**
     * Skips the call when nothing changed, so observers never receive an empty set.
     */
    private static void sendChangedFieldsNotification(GoProCamera camera, EnumSet<CameraFields> changedFields) {
        if (changedFields.size() > 0) {
            camera.notifyObservers(changedFields);
        }
    }

    /**
     * Sends a "notify config request" over ble. Note that this is a ble-specific request and has
     * nothing to do with GoPro App-Camera settings.
     */
    private byte[] sendBleNotifyConfigRequest(BleStatusUpdater statusUpdater,
            byte[] notificationConfig) {
        BlePacket requestPacket =
                new BlePacket.Encoder(false).setMaxPacketLength(20)
                        .setData(notificationConfig).encode();

        // The request is written to QueryRequest and the reply is expected on QueryResponse. The
        // reply is matched through the legacy packet counter instead of a feature and command id.
        BleGattWriteAndGetResultRequest request =
                new BleGattWriteAndGetResultRequest.Builder()
                        .setRequestType("BleNotifyConfig")
                        .setUUIDs(BleConstants.BleServices.GoProCP.getUuid(),
                                BleConstants.GoProCpChars.QueryRequest.getUuid(),
                                BleConstants.GoProCpChars.QueryResponse.getUuid()).setPacket(requestPacket)
                        .setResponseUsesFeatureAndCommandId(false, 0, 0)
                        .setResponseUsesLegacyPacketCounter(true).build();
        BleGattResult<BlePacket> gattResult = statusUpdater.executeRequestAndWait(request);

        // A failed result yields an empty array rather than null, which the callers test through
        // its length.
        byte[] data = GPByteUtils.EMPTY_BYTES;
        if (!gattResult.isSuccess()) {
            Log.w(TAG, "sendBleNotifyConfigRequest: error returned");
        } else {
            data = gattResult.getResultData().getData();
        }

        return data;
    }

    private void processSettingUpdates(EnumSet<CameraFields> changedFields, BlePacket packet) {
        Map<String, Number> settings = new ArrayMap<>();
        byte[] settingUpdateData = packet.getData();

        BlePacketParser parser = new BlePacketParser(settingUpdateData, 0, true);
        while (parser.parse()) {
            int value = GPByteUtils.getIntFromUnsignedBytes(
                    settingUpdateData, parser.getValueOffset(), parser.getValueLength(), -1, true);
            // Values below zero, including the -1 default passed to the conversion, are logged and
            // skipped so they never reach the camera.
            if (value < 0) {
                Log.e(TAG, "processCameraSettingUpdates: invalid settings: settingId="
                        + parser.getFieldId() + ", value=" + value);
                continue;
            }

            settings.put(parser.getFieldId(), value);
        }

        // When the camera reports that the batch changed anything, both general fields are marked
        // as well, on top of whatever updateSettings adds itself.
        if (mCamera.updateSettings(settings, changedFields)) {
            changedFields.add(CameraFields.General);
            changedFields.add(CameraFields.GeneralExtended);
        }
    }

    /**
     * Adapts packet fields to the status-parser interface. The field id serves as the status id,
     * and each getter reads the current value bytes as unsigned, falling back to the caller's
     * default.
     */
    private static class BleStatusValueParser extends BlePacketParser
            implements StandardStatusCommand.IStatusValueParser {

        public BleStatusValueParser(byte[] value) {
            super(value, 0, true);
        }

        public String getStatusId() {
            return getFieldId();
        }

        @Override
        public int getInt(int defaultValue) {
            return GPByteUtils.getIntFromUnsignedBytes(getData(), getValueOffset(),
                    getValueLength(), defaultValue, true);
        }

        @Override
        public String getString(String defaultValue) {
            return GPByteUtils.getStringFromBytes(getData(), getValueOffset(), getValueLength(),
                    defaultValue);
        }

        @Override
        public long getLong(long defaultValue) {
            return GPByteUtils.getLongFromUnsignedBytes(getData(), getValueOffset(),
                    getValueLength(), defaultValue, true);
        }
    }

}
