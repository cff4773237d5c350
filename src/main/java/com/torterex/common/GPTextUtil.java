package com.torterex.common;

public class GPTextUtil {

    /**
     * Removes one pair of surrounding double quotes: "\"cam\"" gives "cam". Text that is not
     * quoted on both ends comes back unchanged.
     */
    public static String unquote(String text) {
        if (text != null && text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")) {
            return text.substring(1, text.length() - 1);
        }
        return text;
    }
}
