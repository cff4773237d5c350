/*
 * Wraps one Android LE scan result and exposes the device name, address and RSSI, plus camera
 * advertisement data parsed once in the constructor. That data combines the manufacturer-specific
 * bytes for id 754 with the payload of the first service-data field in the raw record, both passed
 * to BleCameraScanDataParser. Equality and hash depend only on the BluetoothDevice, so results for
 * the same device with different RSSI compare equal.
 */
package com.torterex.wsdk.domain.camera.network.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.Context;

/**
 * Low level response from scan devices.
 * 
 */
@TargetApi(21)
class BleScanResult implements IBleScanResult {
	private static final String TAG = BleScanResult.class.getSimpleName();
	private final Context mContext;
	private final BluetoothDevice mDevice;
	private final ScanResult mScanResult;
	private final BleCameraScanData mBleGpScanData;

	/**
	 * scanResult must be non-null, since getDevice is called on it before any check.
	 */
	BleScanResult(Context ctx, ScanResult scanResult) {
		mContext = ctx;
		mDevice = scanResult.getDevice();
		mScanResult = scanResult;
		mBleGpScanData = initGpScanData();
	}

	public String getName() {
		return mDevice == null ? "" : mDevice.getName();
	}

	public String getAddress() {
		return mDevice == null ? "" : mDevice.getAddress();
	}


	public BluetoothDevice getBluetoothDevice() {
		return mDevice;
	}

	public int getSignalStrength() {
		// -9999 is returned in place of an RSSI when no scan result is held.
		return mScanResult == null ? -9999 : mScanResult.getRssi();
	}

	public BleCameraScanData getGpScanData() {
		return mBleGpScanData;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		BleScanResult that = (BleScanResult) o;
		return mDevice != null ? mDevice.equals(that.mDevice) : that.mDevice == null;
	}

	@Override
	public int hashCode() {
		return mDevice != null ? mDevice.hashCode() : 0;
	}


	private BleCameraScanData initGpScanData() {
		byte[] rawData = null;
		byte[] rawScanResponseData = null;

		// Without a scan record, both inputs stay null and the parser receives nulls.
		if (mScanResult != null && mScanResult.getScanRecord() != null) {
			// 754 is the GoPro manufacturer id
			rawData = mScanResult.getScanRecord().getManufacturerSpecificData(754);
			rawScanResponseData = getScanResponseServiceData(mScanResult.getScanRecord().getBytes());
		}

		BleCameraScanData result = BleCameraScanDataParser.parse(rawData, rawScanResponseData);

		return result;
	}

	// Extracts the payload of the first service data (AD type 0x16) field in the record
	private byte[] getScanResponseServiceData(byte[] packet) {
		int offset = 0;
		int type = 0;
		int length = 0;
		byte[] data;

		// Walks the length-type-payload fields: each length byte counts the type byte plus
		// payload, so a non-matching field is skipped by adding length to the offset of its type
		// byte.
		while (type != 0x16 && offset + 1 < packet.length) {
			length = packet[offset++] & 0xFF;
			type = packet[offset];
			if (type != 0x16) {
				offset += length;
			}
		}

		// offset - 1 + length is the index of the field's last byte. Example: packet 02 01 06 03
		// 16 AA BB stops with offset 4 and length 3; 3 + 3 = 6 < 7, so AA BB is copied from index
		// 5.
		if (type == 0x16 && length > 0 && offset - 1 + length < packet.length) {
			data = new byte[length - 1];
			System.arraycopy(packet, offset + 1, data, 0, length - 1);
		} else {
			// Returns an empty array rather than null when no complete service-data field exists.
			data = new byte[0];
		}

		return data;
	}
}
