package com.torterex.wsdk.domain.camera.discover;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.torterex.wsdk.domain.camera.GpNetworkType;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;

/**
 * A record's identity is its key alone. equals and hashCode ignore the name, network types and
 * extras, so records with equal keys compare equal even when their contents differ.
 */
public class GpScanRecord implements Parcelable

{
    private static final String TAG = GpScanRecord.class.getSimpleName();

    private String mKey;
    private String mDisplayName;
    private EnumSet<GpNetworkType> mNetworkTypes;
    private Bundle mExtras;

    //Extras from Wifi scanning
    public static final String WIFI_SSID_EXTRA = "extra_wifi_ssid";                                                    // String
    public static final String WIFI_MAC_ADDRESS_EXTRA = "extra_wifi_mac_address";                                      // String
    public static final String WIFI_SIGNAL_LEVEL_EXTRA = "extra_wifi_signal_level";                                    // int
    public static final String WIFI_RSSI_EXTRA = "extra_wifi_rssi";                                                    // int
    public static final String WIFI_IS_ON_EXTRA = "extra_wifi_is_on";                                                  // boolean

    // Extras from BLE Scanning
    public static final String BLE_SIGNAL_STRENGTH_EXTRA = "extra_ble_signal_strength";                                // int
    public static final String BLE_MAC_ADDRESS_EXTRA = "extra_ble_mac_address";                                        // String
    public static final String BLE_CAMERA_MODEL_ID_EXTRA = "extra_ble_camera_model_id";                                // int
    public static final String BLE_PARTIAL_WIFI_MAC_ADDRESS_EXTRA = "extra_ble_partial_wifi_mac_address";              // String
    public static final String PARTIAL_SERIAL_NUMBER_EXTRA = "extra_partial_serial_number";                            // String
    public static final String BLE_POWER_IS_ON_EXTRA = "extra_ble_power_is_on";                                        // boolean
    public static final String BLE_IS_PAIRING_EXTRA = "extra_ble_is_pairing";                                          // boolean
    public static final String BLE_SUPPORTS_CONTROL__EXTRA = "extra_ble_supports_control";                             // boolean
    public static final String BLE_IS_WIRELESS_20_CAMERA_EXTRA = "extra_ble_is_wireless_20_camera";                    // boolean
    public static final String BLE_IS_CENTRAL_ROLE_EXTRA = "extra_ble_is_central_role";                                // boolean
    public static final String BLE_SUPPORTS_WIDEBAND_AUDIO_EXTRA = "extra_ble_supports_wideband_audio";               // boolean
    public static final String BLE_SUPPORTS_SENSOR_DATA_EXTRA = "extra_ble_supports_sensor_data";                     // boolean
    /**
     * This key has the same string as WIFI_IS_ON_EXTRA, so both share one slot. Whichever record
     * is merged in last decides the value.
     */
    public static final String BLE_WIFI_IS_ON_EXTRA = "extra_wifi_is_on";                                              // boolean
    public static final String BLE_SUPPORTS_SOFT_TUBES_EXTRA = "extra_ble_supports_softtubes";                         // boolean
    public static final String BLE_IS_NEW_MEDIA_AVAILABLE_EXTRA = "extra_ble_is_new_available";                        // boolean

    // General extras applicable to all types of scans
    public static final String GENERIC_PARTIAL_WIFI_MAC_ADDRESS_EXTRA = BLE_PARTIAL_WIFI_MAC_ADDRESS_EXTRA;            // String

    /**
     * Put a String extra value into this GpScanRecord. The extra is good to be used to store
     * information about the scan that can be queried later on
     *
     * @param key   the extra name
     * @param value the string value corresponding to the extra
     */
    public void putExtra(final String key, final String value)
    {
        // Putting an existing key replaces its value, even one of another type.
        mExtras.putString(key, value);
    }

    /**
     * Put a boolean extra value into this GpScanRecord. The extra is good to be used to store
     * information about the scan that can be queried later on
     *
     * @param key   the extra name
     * @param value the boolean value corresponding to the extra
     */
    public void putExtra(final String key, final boolean value)
    {
        mExtras.putBoolean(key, value);
    }

    /**
     * Put an int extra value into this GpScanRecord. The extra is good to be used to store
     * information about the scan that can be queried later on
     *
     * @param key   the extra name
     * @param value the int value corresponding to the extra
     */
    public void putExtra(final String key, final int value)
    {
        mExtras.putInt(key, value);
    }

    /**
     * Fetch a string extra value previously stored inside this GPScanRecord or null if no such
     * extra exists
     *
     * @param key the extra name
     * @return the extra value or null if non existent
     */
    public String getExtra(final String key)
    {
        // Returns null when the key is absent or holds a non-String value.
        return mExtras.getString(key);
    }

    /**
     * Fetch a int extra value previously stored inside this GPScanRecord or the provided default
     * value if no such extra exists
     *
     * @param key          the extra name
     * @param defaultValue the default value to use if no such extra exists
     * @return the extra value or defaultValue if non existent
     */
    public int getIntExtra(final String key, final int defaultValue)
    {
        return mExtras.getInt(key, defaultValue);
    }

    /**
     * Fetch a boolean extra value previously stored inside this GPScanRecord or the provided default
     * value if no such extra exists
     *
     * @param key          the extra name
     * @param defaultValue the default value to use if no such extra exists
     * @return the extra value or defaultValue if non existent
     */
    public boolean getBooleanExtra(final String key, final boolean defaultValue)
    {
        // The try block makes any failure to read the extra fall back to defaultValue.
        boolean returnValue = defaultValue;
        try
        {
            returnValue = mExtras.getBoolean(key, defaultValue);
        }
        catch (Throwable t)
        {
            // Keep the default value if the extra can't be read
        }
        return returnValue;
    }

    /**
     * Construct a new GpScanRecord with the given key and display name
     *
     * @param key         the key is used as the unique identifier of the scan record
     * @param displayName the displayName of this scan record, not necessary unique
     * @param networkType the network type this scan record was discovered on
     */
    public GpScanRecord(final String key, final String displayName,
                        final GpNetworkType networkType)
    {
        // The key can't be null because equals and hashCode dereference it.
        if (key == null)
        {
            throw new IllegalArgumentException("key can't be null");
        }

        mNetworkTypes = EnumSet.of(networkType);
        mKey = key;
        mDisplayName = displayName;

        // Every record owns a separate Bundle, which mergeWith later fills from other records.
        mExtras = new Bundle();
    }

    /**
     * Return the unique key used to identify this GpScanRecord
     *
     * @return the unique key used to identify this GpScanRecord
     */
    public String getKey()
    {
        return mKey;
    }

    /**
     * Return the display name of this GpScanRecord
     *
     * @return the display name of this GpScanRecord
     */
    public String getDisplayName()
    {
        return mDisplayName;
    }

    /**
     * Return the network types for this GpScanRecord
     *
     * @return the network types for this GpScanRecord
     */
    public EnumSet<GpNetworkType> getTypes()
    {
        // Returns the live set, so changes made by the caller change this record.
        return mNetworkTypes;
    }

    /**
     * Replace the name of this GpScanRecord with the display name of scanRecord
     *
     * @param scanRecord the record whose display name will replace this record's display name
     */
    void replaceNameWith(GpScanRecord scanRecord)
    {
        // Called after a Wifi merge so the SSID name takes precedence.
        mDisplayName = scanRecord.mDisplayName;
    }

    /**
     * Merge this GPScanRecord with scanRecord by copying the network type and extras from
     * scanRecord into this GpScanRecord
     *
     * @param scanRecord the record that will be merged into this GpScanRecord
     */
    void mergeWith(GpScanRecord scanRecord)
    {
        for (GpNetworkType networkType : scanRecord.mNetworkTypes)
        {
            if (!this.mNetworkTypes.contains(networkType))
            {
                mNetworkTypes.add(networkType);
            }
        }

        // Extras with the same name are overwritten by scanRecord's values, and extras only this
        // record has are kept. The key and display name stay unchanged.
        mExtras.putAll(scanRecord.mExtras);
    }

    /**
     * Provides the display name of the record
     *
     * @return the display name
     */
    @Override
    public String toString()
    {
        // Returns null when the display name is null.
        return getDisplayName();
    }

    /**
     * For {@link Parcelable} default implementation
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * For {@link Parcelable} default implementation
     */
    @Override
    @SuppressWarnings("unchecked")
    public void writeToParcel(final Parcel dest, final int flags)
    {
        // The write order must match the reads in the Parcel constructor: key, name, type count,
        // each type, then extras.
        dest.writeString(mKey);
        dest.writeString(mDisplayName);
        final int networkTypesSize = mNetworkTypes.size();
        dest.writeInt(networkTypesSize);

        if (networkTypesSize > 0)
        {
            for (Iterator<GpNetworkType> i = mNetworkTypes.iterator(); i.hasNext(); )
            {
                GpNetworkType networkType = i.next();
                dest.writeSerializable(networkType);
            }
        }

        dest.writeBundle(mExtras);
    }

    /**
     * Two records are equal if their keys are equal
     */
    @Override
    @SuppressWarnings("unchecked")
    public boolean equals(Object o)
    {
        boolean isEqual;

        if (this == o)
        {
            isEqual = true;
        }
        else if (o == null || getClass() != o.getClass())
        {
            isEqual = false;
        }
        else
        {
            @SuppressWarnings("unchecked")
            GpScanRecord that = (GpScanRecord) o;

            // Only keys are compared; the earlier class check prevents a ClassCastException here.
            isEqual = mKey.equals(that.mKey);
        }

        return isEqual;
    }

    /**
     * Hash code based on the record key
     */
    @Override
    public int hashCode()
    {
        return mKey.hashCode();
    }

    /**
     * This creator is used to reconstitute the GpScanRecord object in a Parcel.
     */
    @SuppressWarnings("unchecked")
    public static final Creator<GpScanRecord> CREATOR = new Creator<GpScanRecord>()
    {
        @Override
        public GpScanRecord createFromParcel(final Parcel in)
        {
            return new GpScanRecord(in);
        }

        @Override
        public GpScanRecord[] newArray(final int size)
        {
            return new GpScanRecord[size];
        }
    };

    @SuppressWarnings("unchecked")
    private GpScanRecord(final Parcel in)
    {
        mKey = in.readString();
        mDisplayName = in.readString();
        // EnumSet.copyOf throws on an empty list, so the parcel must hold at least one network
        // type. The public constructor always sets one.
        final int networkTypeSize = in.readInt();
        ArrayList<GpNetworkType> networkTypeList = new ArrayList<>(networkTypeSize);
        for (int i = 0; i < networkTypeSize; i++)
        {
            networkTypeList.add((GpNetworkType) in.readSerializable());
        }

        mNetworkTypes = EnumSet.copyOf(networkTypeList);
        mExtras = in.readBundle();
    }
}
