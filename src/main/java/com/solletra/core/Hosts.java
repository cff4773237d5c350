package com.solletra.core;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The hosts setting ({@code /hosts.properties}): where the backend, its RTMP ingest and the action
 * camera are. The hosts written in the code are placeholders; this one setting replaces them.
 */
public final class Hosts {

    private static final Properties HOSTS = new Properties();

    static {
        try (InputStream in = Hosts.class.getResourceAsStream("/hosts.properties")) {
            if (in != null) {
                HOSTS.load(in);
            }
        } catch (IOException e) {
            throw new IllegalStateException("hosts.properties unreadable", e);
        }
    }

    private Hosts() {
    }

    /**
     * The backend's root URL, with no trailing slash: REST bases, websockets and uploads hang off it.
     */
    public static String server() {
        return HOSTS.getProperty("server");
    }
}
