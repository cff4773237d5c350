package com.sg.evnotec;

import android.util.Log;

/**
 * The publisher's log: all levels under the one tag "Evnotec", so the library's output can be
 * filtered by a single tag.
 */
public class Logger
{
	private static final String TAG = "Evnotec";

	public static void e(String msg)
	{
		Log.e(TAG, msg);
	}

	public static void e(String msg, Throwable throwable)
	{
		Log.e(TAG, msg, throwable);
	}

	public static void d(String msg)
	{
		Log.d(TAG, msg);
	}

	public static void v(String msg)
	{
		Log.v(TAG, msg);
	}
}
