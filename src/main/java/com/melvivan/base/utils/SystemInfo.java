package com.melvivan.base.utils;

import android.util.Log;

/**
 * The build's log level: levels at or below it (android.util.Log's numbers) are written.
 */
public class SystemInfo {

    private static final SystemInfo INSTANCE = new SystemInfo();

    private int logLevel = Log.DEBUG;

    public static SystemInfo getInstance() {
        return INSTANCE;
    }

    public int getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }
}
