package com.melvivan.utman.hjdevice.oad;

/**
 * Progress of an update, delivered on the main thread through {@link OadListenerHelper}.
 */
public interface OadProgressListener {
    void onDeviceConnecting(String deviceAddress);

    void onDeviceConnected(String deviceAddress);

    void onProcessStarting(String deviceAddress);

    void onProcessStarted(String deviceAddress);

    void onEnablingUpdateMode(String deviceAddress);

    /**
     * @param percent     0 to 100
     * @param speed       bytes per millisecond since the previous report
     * @param avgSpeed    bytes per millisecond since the transfer started
     * @param currentPart 1-based part being sent
     */
    void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed,
                           int currentPart, int partsTotal);

    /**
     * Progress of the current part alone.
     */
    void onPartProgressChanged(String deviceAddress, int percent, int currentPart);

    void onFirmwareValidating(String deviceAddress);

    void onDeviceDisconnecting(String deviceAddress);

    void onDeviceDisconnected(String deviceAddress);

    void onCompleted(String deviceAddress);

    void onAborted(String deviceAddress);

    /**
     * @param error     see the ERROR_ constants of {@link BaseDeviceService}
     * @param errorType see the ERROR_TYPE_ constants of {@link BaseDeviceService}
     */
    void onError(String deviceAddress, int error, int errorType, String message);
}
