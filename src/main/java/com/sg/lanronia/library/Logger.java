package com.sg.lanronia.library;

import android.util.Log;

/**
 * All levels log under the single tag "LanroNia", so the whole library's output can be
 * filtered by one tag.
 */
public class Logger
{
	public static void e(String msg)
	{
		Log.e("LanroNia",msg);
	}

	public static void e(String msg, Throwable throwable)
	{
		Log.e("LanroNia",msg,throwable);
	}

	public static void d(String msg)
	{
		Log.d("LanroNia",msg);
	}

	public static void i(String msg)
	{
		Log.i("LanroNia",msg);
	}

	public static void w(String msg)
	{
		Log.w("LanroNia",msg);
	}
}
