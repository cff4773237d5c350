/*
 * Decodes a camera's BLE advertisement into BleCameraScanData. The first manufacturer data byte
 * selects the schema, and only schema 1 is decoded. Null, empty or unknown-schema input returns
 * one shared empty value. Schema 1 reads status and feature bits from the manufacturer data and
 * hex strings from both arrays, with each field falling back to a default when its bytes are
 * absent.
 */
package com.torterex.wsdk.domain.camera.network.ble;

import android.util.Log;

public class BleCameraScanDataParser {
    private static final String TAG = BleCameraScanDataParser.class.getSimpleName();
    private static final BleCameraScanData EMPTY_SCAN_DATA = new BleCameraScanData();

    public static BleCameraScanData parse(byte[] manufacturerData, byte[] serviceData) {
        final BleCameraScanData result;
        if (manufacturerData == null || manufacturerData.length == 0) {
            result = EMPTY_SCAN_DATA;
        } else {
            // The byte is widened to int with its sign, so 1 is the only value that selects a
            // decoder.
            int scanDataSchema = manufacturerData[0];
            switch (scanDataSchema) {
                case 1:
                    result = parseScanDataSchemaVersion1(manufacturerData, serviceData);
                    break;
                default: {
                    Log.w(TAG, "Unsupported schema: " + scanDataSchema);
                    result = EMPTY_SCAN_DATA;
                }
            }
        }
        return result;
    }

    /*
    Manufacturer data layout as read here:
      [byte 1] = camera status bit field,
        bit 0 = IsHostPowerOn
        bit 1 = IsWifiOn
        bit 2 = IsPairing
        bit 3 = IsCentralRole
        bit 4 = IsNewMediaAvailable
      [byte 2] = camera model id
      [byte 3] = feature mask
      [bytes 5-10] = camera hash

    Scan response service data:
      [bytes 2-5] = partial wifi MAC address
      [bytes 6-7] = partial serial number
    */
    private static BleCameraScanData parseScanDataSchemaVersion1(byte[] manufacturerData, byte[] serviceData) {
        BleCameraScanData.Builder builder = new BleCameraScanData.Builder();
        // Each read checks the array length first. Missing bytes give zero, which clears every
        // status flag.
        byte cameraStatus = manufacturerData.length < 2 ? 0 : manufacturerData[1];
        // The feature mask at index 3 is read only when the array has at least 10 bytes; shorter
        // data leaves every feature flag false.
        byte featuresSupported = manufacturerData.length < 10 ? 0 : manufacturerData[0+3];
        Log.d(TAG, "parseScanDataSchemaVersion1: camera status = " + cameraStatus + "/ featureMask = " + featuresSupported);
        // Read as a signed byte, so a model id of 0x80 or above comes out negative, e.g. 0x81
        // becomes -127.
        builder.setCameraModelId(manufacturerData.length < 3 ? 0 : manufacturerData[0+2]);
        // The hash covers indices 5 to 10, so it needs at least 11 bytes; otherwise it is an empty
        // string.
        builder.setCameraHash(toByteString(manufacturerData, 5, 6));

        // Example: status 0x13 sets host power, wifi and new media, and leaves pairing and central
        // role false.
        builder.setHostPowerOn((cameraStatus & 0x01) > 0);
        builder.setWifiOn((cameraStatus & 0x02) > 0);
        builder.setPairing((cameraStatus & 0x04) > 0);
        builder.setCentralRole((cameraStatus & 0x08) > 0);
        builder.setNewMediaAvailable((cameraStatus & 0x10) > 0);

        builder.setSupportsCameraControl((featuresSupported & 0x01) > 0);
        builder.setSupportsBleSensorData((featuresSupported & 0x02) > 0);
        builder.setSupportsWidebandAudio((featuresSupported & 0x04) > 0);
        builder.setSupportsBleMasterAndSlave((featuresSupported & 0x08) > 0);
        builder.setWireless20Camera((featuresSupported & 0x10) > 0);
        builder.setSupportsSoftTubes((featuresSupported & 0x20) > 0);

        parseScanResponseServiceData(builder, serviceData);

        return builder.build();
    }

    private static void parseScanResponseServiceData(BleCameraScanData.Builder builder, byte[] scanDataBytes) {
        // Each field needs its bytes present: the MAC needs at least 6 bytes and the serial at
        // least 8, otherwise the field is an empty string.
        builder.setCameraPartialWifiMacAddress(toByteString(scanDataBytes, 2+0, 4));
        builder.setCameraPartialSerialNumber(toByteString(scanDataBytes, 6+0, 2));
    }

    /**
     * Returns uppercase hex, e.g. {0x0A, (byte)0xFF} gives "0AFF". Returns "" when bytes is null
     * or offset+len runs past the end.
     */
    private static String toByteString(byte[] bytes, int offset, int len) {
        String stringValue = "";
        if (bytes != null && (offset + len <= bytes.length)) {
            final StringBuilder sb = new StringBuilder(len);
            for (int i = 0; i < len; i++) {
                sb.append(String.format("%02X", bytes[i + offset]));
            }
            stringValue = sb.toString();
        }
        return stringValue;
    }
}
