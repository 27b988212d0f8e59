package com.melvivan.utman.hjdevice.oad;

/**
 * Log lines of an update. Levels: 1 verbose, 5 debug, 10 info, 15 warning, 20 error.
 */
public interface OadLogListener {
    void onLogEvent(String deviceAddress, int level, String message);
}
