/*
 * Static logging front end: each method drops a call whose message is null and otherwise forwards
 * the tag, message and any throwable to the same-named method of the ILogger from
 * LoggerManager.getInstance(). That logger is looked up again on every call rather than cached.
 */
package com.torterex.common;

/**
 * A convenient wrapper for ILogger methods.
 */
@Deprecated
public class Log {
    public static void v(String tag, String message) {
        // A null message, such as an exception's null getMessage(), is silently discarded, even in
        // the overloads that also take a throwable.
        if (null != message) {
            LoggerManager.getInstance().v(tag, message);
        }
    }

    public static void d(String tag, String message) {
        if (null != message) {
            LoggerManager.getInstance().d(tag, message);
        }
    }

    public static void i(String tag, String message) {
        if (null != message) {
            LoggerManager.getInstance().i(tag, message);
        }
    }

    public static void w(String tag, String message) {
        if (null != message) {
            LoggerManager.getInstance().w(tag, message);
        }
    }

    public static void w(String tag, String message, Throwable throwable) {
        if (null != message) {
            LoggerManager.getInstance().w(tag, message, throwable);
        }
    }

    public static void e(String tag, String message) {
        if (null != message) {
            LoggerManager.getInstance().e(tag, message);
        }
    }

    public static void e(String tag, String message, Throwable throwable) {
        if (null != message) {
            LoggerManager.getInstance().e(tag, message, throwable);
        }
    }
}
