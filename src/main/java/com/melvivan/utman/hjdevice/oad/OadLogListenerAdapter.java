package com.melvivan.utman.hjdevice.oad;

/**
 * An {@link OadLogListener} that ignores every line; override what is needed.
 */
public class OadLogListenerAdapter implements OadLogListener {
    @Override
    public void onLogEvent(String deviceAddress, int level, String message) {
    }
}
