package com.melvivan.utman.hjdevice.oad;

/**
 * OadException indicates general errors.
 */
public class OadException extends Exception {

    /**
     * Used for disconnects and failures that carry no GATT status code.
     */
    public OadException(final String message) {
        super(message);
    }
}
