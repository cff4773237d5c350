/*
 * Fixed BLE identifiers: manufacturer ids, service UUIDs and characteristic UUIDs grouped per
 * service as enums. Each enum parses its UUID strings once, during class initialisation.
 * BleCommandSender reads the service and characteristic UUIDs from here to address its GATT
 * requests.
 */
package com.torterex.wsdk.domain.camera.network.ble;

import java.util.UUID;

public class BleConstants {

    //Used to filter all visible BLE cams
    /*package*/ static final int[] BLE_ADVERTISEMENT_MANUFACTURER_IDS = new int[]{0x2f2, 0x701};
    /* default */ static final byte[] EMPTY_BYTES = new byte[0];

    /**
     * Marker with no methods that lets BleServices keep characteristic constants of different enum
     * types in one array.
     */
    public interface IBleCharacteristic {
    }

    /**
     * Each service pairs its UUID with the constants of the characteristic enum given for it.
     */
    public enum BleServices {
        Unknown("00000000-0000-0000-0000-000000000000", new IBleCharacteristic[0]),
        GoProAP("B5F90001-AA8D-11E3-9046-0002A5D5C51B", GoProAPChars.values()),
        GoProCP("0000fea6-0000-1000-8000-00805f9b34fb", GoProCpChars.values()),
        GoProCM("B5F90090-aa8d-11e3-9046-0002a5d5c51b", GoProCmChars.values()),
        /**
         * Uses a 16-bit UUID on the Bluetooth base UUID, as do all the DeviceInformationChars
         * constants.
         */
        DeviceInformation("0000180a-0000-1000-8000-00805f9b34fb", DeviceInformationChars.values()),
        ;

        private final UUID mUuid;
        private final IBleCharacteristic[] mCharacteristics;

        <T extends IBleCharacteristic> BleServices(String uuid, T[] characteristics) {
            // UUID.fromString ignores case, so the mixed-case strings here equal their lowercase
            // forms; a malformed string would throw while the enum initialises.
            mUuid = UUID.fromString(uuid);
            // values() returns a new array on each call, so each service holds its own array.
            mCharacteristics = characteristics;
        }

        public UUID getUuid() {
            return mUuid;
        }
    }

    public enum GoProAPChars implements IBleCharacteristic {
        SSID("b5f90002-aa8d-11e3-9046-0002a5d5c51b"),
        Password("b5f90003-aa8d-11e3-9046-0002a5d5c51b"),
        Switch("b5f90004-aa8d-11e3-9046-0002a5d5c51b"),
        State("b5f90005-aa8d-11e3-9046-0002a5d5c51b"),
        HttpPass("b5f90006-aa8d-11e3-9046-0002a5d5c51b"),
        ;

        private final UUID mUuid;

        GoProAPChars(String uuid) {
            mUuid = UUID.fromString(uuid);
        }

        public UUID getUuid() {
            return mUuid;
        }
    }

    public enum GoProCmChars implements IBleCharacteristic {
        Command("B5F90091-aa8d-11e3-9046-0002a5d5c51b"),
        CommandResponse("B5F90092-aa8d-11e3-9046-0002a5d5c51b"),
        ;

        private final UUID mUuid;

        GoProCmChars(String uuid) {
            mUuid = UUID.fromString(uuid);
        }

        public UUID getUuid() {
            return mUuid;
        }
    }

    /**
     * BleCommandSender writes to Command and awaits the reply on CommandResponse, just as it does
     * with the CM characteristics.
     */
    public enum GoProCpChars implements IBleCharacteristic {
        Command("b5f90072-aa8d-11e3-9046-0002a5d5c51b"),
        CommandResponse("b5f90073-aa8d-11e3-9046-0002a5d5c51b"),
        /**
         * sendSetSetting writes here directly and does not read SetSettingResponse.
         */
        SetSetting("b5f90074-aa8d-11e3-9046-0002a5d5c51b"),
        SetSettingResponse("b5f90075-aa8d-11e3-9046-0002a5d5c51b"),
        QueryRequest("b5f90076-aa8d-11e3-9046-0002a5d5c51b"),
        QueryResponse("b5f90077-aa8d-11e3-9046-0002a5d5c51b"),
        SensorData("b5f90078-aa8d-11e3-9046-0002a5d5c51b"),
        SensorDataResponse("b5f90079-aa8d-11e3-9046-0002a5d5c51b");
        ;

        private final UUID mUuid;

        GoProCpChars(String uuid) {
            mUuid = UUID.fromString(uuid);
        }

        public UUID getUuid() {
            return mUuid;
        }
    }

    public enum DeviceInformationChars implements IBleCharacteristic {
        Manufacturer("00002a29-0000-1000-8000-00805f9b34fb"),
        ModelNumber("00002a24-0000-1000-8000-00805f9b34fb"),
        SerialNumber("00002a25-0000-1000-8000-00805f9b34fb"),
        SoftwareRevision("00002a28-0000-1000-8000-00805f9b34fb"),
        FirmwareRevision("00002a26-0000-1000-8000-00805f9b34fb"),
        HardwareRevision("00002a27-0000-1000-8000-00805f9b34fb"),
        SystemId("00002a23-0000-1000-8000-00805f9b34fb"),
        ;

        private final UUID mUuid;

        DeviceInformationChars(String uuid) {
            mUuid = UUID.fromString(uuid);
        }
    }
}
