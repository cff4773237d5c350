package com.torterex.wsdk.domain.camera.discover;

import android.text.TextUtils;

import com.torterex.wsdk.domain.camera.GpNetworkType;

import java.util.EnumSet;
import java.util.Locale;

/**
 * This class is responsible for informing the discovery process on how to group similar scan
 * records together that are discovered over two different network types.
 *
 * If we have to scan records A and B, of the same device that has BLE and WiFi scans available,
 * A1 - BLE scan data for a GoPro Camera C, with BLE MAC address B1, and a Partial Wifi MAC
 *      address W1
 * A2 - Wifi scan data for the same GoPro Camera C, with Wifi MAC address W2
 *
 * This scan detector will say the ScanRecords A1 and A2 can be merged, if W1 is the same (or
 * compatible) with W2.
 */
class BleWifiScanRecordMergeDetector implements ScanRecordMergeProcessor.IScanRecordMergeDetector
{
    @Override
    public boolean canProcessNetworkTypes(final EnumSet<GpNetworkType> networkTypes)
    {
        return networkTypes.contains(GpNetworkType.WIFI) && networkTypes.contains(GpNetworkType.BLE);
    }

    @Override
    public boolean canMergeScanRecord(final GpNetworkType newNetworkType, final GpScanRecord newScanRecord, final GpScanRecord existingScanRecord)
    {
        // The same instance counts as mergeable, including when both arguments are null.
        boolean canMergeScanRecord = true;
        if (newScanRecord != existingScanRecord)
        {
            // When the two records differ, existingScanRecord must be non-null, or the getKey call
            // below throws.
            if (newScanRecord == null)
            {
                canMergeScanRecord = false;
            }
            else if (!newScanRecord.getKey().equals(existingScanRecord.getKey()))
            {
                // Records with equal keys merge without a MAC check. Records with different keys
                // merge only on a non-empty partial Wifi MAC that matches case-insensitively; an
                // empty value on the new record never matches.
                final String newPartialWifiMac = getPartialWifiMacAddress(newScanRecord);
                final String existingPartialWifiMac = getPartialWifiMacAddress(existingScanRecord);

                if (TextUtils.isEmpty(newPartialWifiMac) || !newPartialWifiMac.equalsIgnoreCase(existingPartialWifiMac))
                {
                    canMergeScanRecord = false;
                }
            }
        }

        return canMergeScanRecord;
    }

    /**
     * Example: "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF" and then "CCDDEEFF". Input shorter than
     * 12 characters after stripping is returned whole, uppercased. Longer input loses only its
     * first 4 characters. Null or empty input gives "".
     */
    static public String getPartialWifiMacAddress(String macAddress)
    {
        if(TextUtils.isEmpty(macAddress))
        {
            return "";
        }
        else
        {
            // Remove ':' separators in case the string comes in this way
            macAddress = macAddress.replace(":","");
            // Locale.US keeps uppercasing independent of the device locale, so comparisons behave
            // the same everywhere.
            macAddress = macAddress.toUpperCase(Locale.US);

            // A full MAC address has 12 characters; drop the first 4 to get the partial form
            if (macAddress != null && macAddress.length() >= 12)
            {
                macAddress = macAddress.substring(4);
                macAddress = macAddress.toUpperCase(Locale.US);
            }
            macAddress = macAddress.toUpperCase(Locale.US);
        }

        return macAddress;
    }

    /**
     * Returns the partial Wifi MAC Address for the scan record passed
     * @param scanRecord the scan record to read the MAC address extras from
     * @return the partial Wifi MAC address, or an empty string if none is available
     */
    static String getPartialWifiMacAddress(final GpScanRecord scanRecord)
    {
        // For BLE - Just extract the partial mac address extra if available
        String partialMacAddress = scanRecord.getExtra(GpScanRecord.GENERIC_PARTIAL_WIFI_MAC_ADDRESS_EXTRA);

        // For Wifi - Extract the partial mac address from the full Wifi mac address extra if the
        // partial one doesn't exist
        if (TextUtils.isEmpty(partialMacAddress))
        {
            // Wifi records carry only the full MAC, so the partial form is derived from it.
            String wifiMacAddress = scanRecord.getExtra(GpScanRecord.WIFI_MAC_ADDRESS_EXTRA);
            partialMacAddress = getPartialWifiMacAddress(wifiMacAddress);
        }

        return partialMacAddress;
    }
}
