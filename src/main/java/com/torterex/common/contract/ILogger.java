/*
 * Logging interface with one method per Android log level, each taking a tag and a message; warn
 * and error also take a Throwable.
 */
package com.torterex.common.contract;

/**
 * Where the SDK's log lines go (see LoggerManager).
 */
public interface ILogger {

    void v(String tag, String message);

    void d(String tag, String message);

    void i(String tag, String message);

    void w(String tag, String message);

    void w(String tag, String message, Throwable throwable);

    void e(String tag, String message);

    void e(String tag, String message, Throwable throwable);
}
