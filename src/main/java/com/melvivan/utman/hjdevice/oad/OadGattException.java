package com.melvivan.utman.hjdevice.oad;

/**
 * A GATT operation of the update failed. The error number is the GATT status ORed with 0x4000
 * (see {@link BaseDeviceService#ERROR_CONNECTION_MASK}), or -1 when the device stopped answering.
 */
public class OadGattException extends Exception {
    private final int errorNumber;

    public OadGattException(final String message, final int errorNumber) {
        super(message);
        this.errorNumber = errorNumber;
    }

    public int getErrorNumber() {
        return errorNumber;
    }

    @Override
    public String getMessage() {
        return super.getMessage() + " (error " + errorNumber + ")";
    }
}
