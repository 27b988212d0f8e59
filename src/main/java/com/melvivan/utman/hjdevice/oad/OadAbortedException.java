package com.melvivan.utman.hjdevice.oad;

/**
 * The update was cancelled by the user.
 */
public class OadAbortedException extends Exception {

    public OadAbortedException() {
        super("Firmware update aborted");
    }
}
