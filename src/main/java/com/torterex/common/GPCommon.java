package com.torterex.common;

import android.content.BroadcastReceiver;
import android.content.Context;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Properties;

public class GPCommon {
	/**
	 * The camera's address: "camera.host" of the app's hosts setting (/hosts.properties), else the
	 * address the camera has on its own access point.
	 */
	public static final String CAMERA_HOST = readCameraHost();

	private static String readCameraHost() {
		Properties hosts = new Properties();
		try (InputStream in = GPCommon.class.getResourceAsStream("/hosts.properties")) {
			if (in != null) {
				hosts.load(in);
			}
		} catch (IOException e) {
			Log.w("GPCommon", "hosts.properties unreadable", e);
		}
		return hosts.getProperty("camera.host", "10.5.5.9");
	}

	/**
	 * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
	 * Swallowing it makes unregistering twice, or before registering, harmless.
	 */
	public static void safeUnregisterReceiver(Context context, BroadcastReceiver receiver) {
		try {
			context.unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
		}
	}

    /**
     * Filters a list to select only items that conform to some Filter.
     *
     * Returns an empty ArrayList if no matching items are found.
     *
     * Example usage:
     * interface Channel {
     *    public String getName();
     * }
     *
     * class ChannelA implements Channel {
     *    public String getName() { return "CHANNEL A"; }
     * }
     *
     * class ChannelB implements Channel {
     *    public String getName() { return "CHANNEL B"; }
     * }
     *
     * List<Channel> channels = new ArrayList<Channel>();
     * channels.add(new ChannelA());
     * channels.add(new ChannelB());
     *
     * List<Channel> selected = select(channels, new Filter<Channel>() {
     *
     *    public boolean shouldInclude(Channel item) {
     *        return (item.getName().equals("CHANNEL A"));
     *    }
     * });
     *
     */
    public static <T> ArrayList<T> select(Collection<T> collection, Filter<T> clause) {

        // Always returns a new list, which is empty when nothing matches. Items keep the
        // collection's iteration order.
        ArrayList<T> items = new ArrayList<T>();

        for(T item : collection) {
            if(clause.shouldInclude(item)) {
                items.add(item);
            }
        }

        return items;
    }

    /**
     * Where clause.
     */
    public static interface Filter<T> {
        /**
         * Return true to keep the candidate in the result.
         */
        public boolean shouldInclude(T candidate);
    }


    /**
     * Adapter interface/delegate that provides custom printed representation for objects.
     *
     * Most uses  should modify the ToString methods of the objects to be printed, but sometimes that isn't feasible
     * or advisable for other reasons.  In those cases, implement this interface to define the string that will be
     * included in the aggregated output.  This can then be passed into utility functions via optional fields.
     */
    public static interface IPrintDelegate<T> {

        /**
         * Returns the text that stands for e in the aggregated output.
         */
        public String print(T e);
    }

}
