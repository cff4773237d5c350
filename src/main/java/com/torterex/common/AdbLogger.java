/*
 * ILogger that passes each call straight to android.util.Log at the matching level, with the tag,
 * message and any throwable unchanged.
 */
package com.torterex.common;

import com.torterex.common.contract.ILogger;

/**
 * Logger that writes to the Android log (adb logcat).
 */
class AdbLogger implements ILogger {

    @Override
    public void v(String tag, String message) {
        android.util.Log.v(tag, message);
    }

    @Override
    public void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }

    @Override
    public void i(String tag, String message) {
        android.util.Log.i(tag, message);
    }

    @Override
    public void w(String tag, String message) {
        android.util.Log.w(tag, message);
    }

    @Override
    public void w(String tag, String message, Throwable throwable) {
        // android.util.Log writes the throwable's stack trace after the message.
        android.util.Log.w(tag, message, throwable);
    }

    @Override
    public void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }

    @Override
    public void e(String tag, String message, Throwable throwable) {
        // Like the warning form, this one logs the throwable's stack trace at error level.
        android.util.Log.e(tag, message, throwable);
    }
}
