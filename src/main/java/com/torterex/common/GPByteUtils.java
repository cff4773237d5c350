/*
 * Static helpers for raw byte arrays: encoding a non-negative int in the fewest bytes, reading
 * unsigned ints, longs and UTF-8 strings out of a buffer at an offset, comparing arrays, and
 * rendering them as hex text. Each reader starts from the caller's default and replaces it only
 * after its bounds checks pass. The integer readers go through unsignedByteToInt and
 * unsignedByteToLong, which strip sign extension before any shifting.
 */
package com.torterex.common;

import java.math.BigInteger;
import java.nio.charset.Charset;

public class GPByteUtils {

    /**
     * Being zero-length, this shared array has no contents that a caller could alter.
     */
    public static final byte[] EMPTY_BYTES = new byte[0];

    public static final boolean isEmpty(byte[] pBytes) {
        return (pBytes == null || pBytes.length == 0);
    }

    public static boolean canFitInOneUnsignedByte(int value) {
        return ((value >= 0) && (value <= 0xFF) ? true : false);
    }

    /**
     * Negative input returns defaultValue, 0 to 255 become one byte, and larger values take
     * BigInteger's minimal two's-complement form: 300 gives {0x01, 0x2C}, while 32768 gives {0x00,
     * 0x80, 0x00} because a leading sign byte is kept.
     */
    public static byte[] intToBytes(int value, byte defaultValue[]) {

        byte[] returnBytes = defaultValue;

        if (value >= 0) {
            if (canFitInOneUnsignedByte(value))
                returnBytes = new byte[] { (byte) value };
            else
                returnBytes = BigInteger.valueOf(value).toByteArray();
        }

        return returnBytes;
    }

    /**
     * Convert signed byte to unsigned integer.
     * 
     * @param valueByte
     */
    public static int unsignedByteToInt(byte valueByte) {

        // Masking after the widening cast drops sign extension, so (byte) 0xFF yields 255 rather
        // than -1.
        return (int) valueByte & 0xff;
    }

    /**
     * Convert signed byte to unsigned long.
     * 
     * @param valueByte
     */
    public static long unsignedByteToLong(byte valueByte) {

        return (long) valueByte & 0xff;
    }

    /**
     * Returns defaultValue when data is null, the slice overruns the array, or valueLength exceeds
     * 4; a zero length that passes the checks yields 0.
     */
    public static int getIntFromUnsignedBytes(byte[] data, int offset, int valueLength, int defaultValue,
            boolean isBigEndian) {

        int returnValue = defaultValue;

        if ((data != null) && (offset < data.length) && (valueLength + offset <= data.length)) {
            if (valueLength == 1) {
                returnValue = unsignedByteToInt(data[offset]);
            } else if (valueLength <= 4) {
                int total = 0, value = 0;
                if (isBigEndian) {
                    for (int i = 0; i < valueLength; i++) {
                        value = unsignedByteToInt(data[i + offset]);
                        // Big-endian: the first byte gets the largest shift, so {0x12, 0x34} gives
                        // 0x1234 (4660).
                        total += value << (8 * (valueLength - 1 - i));
                    }
                } else {
                    for (int i = 0; i < valueLength; i++) {
                        value = unsignedByteToInt(data[i + offset]);
                        // Little-endian: the first byte is lowest, so {0x12, 0x34} gives 0x3412
                        // (13330).
                        total += value << (8 * i);
                    }
                }
                returnValue = total;
            }
        }

        return returnValue;
    }

    /**
     * Works like getIntFromUnsignedBytes but accepts up to 8 bytes; shifting long values keeps
     * shifts of 32 or more from wrapping, as int shifts would.
     */
    public static long getLongFromUnsignedBytes(byte[] data, int offset, int valueLength, long defaultValue,
            boolean isBigEndian) {

        long returnValue = defaultValue;

        if ((data != null) && (offset < data.length) && (valueLength + offset <= data.length)) {
            if (valueLength == 1) {
                returnValue = unsignedByteToLong(data[offset]);
            } else if (valueLength <= 8) {
                long total = 0;
                long value = 0;
                if (isBigEndian) {
                    for (int i = 0; i < valueLength; i++) {
                        value = unsignedByteToLong(data[i + offset]);
                        total += value << (8 * (valueLength - 1 - i));
                    }
                } else {
                    for (int i = 0; i < valueLength; i++) {
                        value = unsignedByteToLong(data[i + offset]);
                        total += value << (8 * i);
                    }
                }
                returnValue = total;
            }
        }

        return returnValue;
    }

    public static String getStringFromBytes(byte[] data, int offset, int valueLength, String defaultValue) {

        String returnValue = defaultValue;

        // Decodes valueLength bytes from offset as UTF-8 once the slice end fits inside data.
        if ((data != null) && (valueLength + offset <= data.length)) {
            returnValue = new String(data, offset, valueLength, Charset.forName("UTF-8"));
        }
        return returnValue;
    }

    public static boolean bytesEqual(byte[] b1, byte[] b2) {
        // Identical references, including two nulls, count as equal; a single null never does.
        if (b1 == b2)
            return true;
        if (b1 == null || b2 == null)
            return false;
        if (b1.length != b2.length)
            return false;
        for (int i = 0; i < b1.length; i++)
            if (b1[i] != b2[i])
                return false;
        return true;
    }

    public static String toByteString(byte[] data, String delim) {
        String dataString = "";
        // Null or empty input returns an empty string.
        if ((data != null) && (data.length != 0)) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < data.length; i++) {
                if (i != 0) {
                    sb.append(delim);
                }
                // %02X prints a negative byte as its unsigned two digits, and the result is then
                // lowercased, so {0x0A, (byte) 0xFF} with ":" gives "0a:ff".
                sb.append(String.format("%02X", data[i]));
            }
            dataString = sb.toString().toLowerCase();
        }

        return dataString;
    }

    public static String dumpBytes(byte[] data) {
        String dataString = "";
        if ((data != null) && (data.length != 0)) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < data.length; i++) {
                // A newline comes before every sixteenth byte, index 0 included, so the dump
                // starts with a newline and each row holds up to 16 uppercase, space-separated
                // bytes.
                if ((i % 16) == 0) {
                    sb.append("\n");
                } else if (i != 0) {
                    sb.append(" ");
                }

                sb.append(String.format("%02X", data[i]));
            }
            dataString = sb.toString();
        }
        return dataString;
    }
}
