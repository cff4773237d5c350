/*
 * Hands out the process-wide ILogger used by Log.
 */
package com.torterex.common;

import com.torterex.common.contract.ILogger;

@Deprecated
public class LoggerManager {

    private static final ILogger ADB_LOGGER = new AdbLogger();
    /**
     * Starts as the shared ADB_LOGGER, and no code here reassigns it.
     */
    private static ILogger mLogger = ADB_LOGGER;

    public static ILogger getInstance() {
        return mLogger;
    }

}
