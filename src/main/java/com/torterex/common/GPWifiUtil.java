package com.torterex.common;

import java.util.Locale;

public class GPWifiUtil {

    /**
     * Splits a MAC address such as "D8:96:85:0A:0B:0C" (or with '-' separators) into its six
     * octets, each as two lowercase hex digits.
     *
     * @throws IllegalArgumentException if the text is not a MAC address
     */
    public static String[] validateMac(String macAddress) {
        if (macAddress == null) {
            throw new IllegalArgumentException("mac address is null");
        }
        String[] octets = macAddress.trim().split("[:-]");
        if (octets.length != 6) {
            throw new IllegalArgumentException("not a mac address: " + macAddress);
        }
        for (int i = 0; i < octets.length; i++) {
            if (!octets[i].matches("[0-9a-fA-F]{1,2}")) {
                throw new IllegalArgumentException("not a mac address: " + macAddress);
            }
            octets[i] = String.format(Locale.US, "%02x", Integer.parseInt(octets[i], 16));
        }
        return octets;
    }
}
